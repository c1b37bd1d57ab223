package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class UnaryExpression implements Expression {

    /**
     * Unary expression is: OP expression.
     */
    private UnaryOperator operator;
    private Expression expression;

    /**
     * Creates unary expression.
     *
     * @param expression expression
     * @param operator operator
     */
    public UnaryExpression(Expression expression, UnaryOperator operator) {
        setExpression(expression);
        setOperator(operator);
    }

    /**
     * Creates unary expression of null expression and operator.
     */
    public UnaryExpression() {
        this(new NullExpression(), new NullOperator());
    }

    /**
     * Returns expression.
     *
     * @return expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets expression.
     *
     * @param expression expression
     */
    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    /**
     * Returns operator.
     *
     * @return operator
     */
    public UnaryOperator getOperator() {
        return operator;
    }

    /**
     * Sets operator.
     *
     * @param operator operator
     */
    public void setOperator(UnaryOperator operator) {
        Assert.notNull(operator);
        this.operator = operator;
    }

    /**
     * Returns result of computation operator over expression.
     *
     * @param context context data
     *
     * @return result of computation operator over expression
     */
    public Object compute(Context context) {
        Object expr = expression.compute(context);
        return operator.apply(expr);
    }

    /**
     * Returns unary expression as: (operator expression).
     *
     * @return unary expression as text
     */
    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder
            .append('(')
            .append(operator)
            .append(' ')
            .append(expression)
            .append(')');
        return textBuilder.toString();
    }

}
