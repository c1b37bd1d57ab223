package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class BinaryExpression implements Expression {

    /**
     * Binary/Unary expression is: expression1 OP expression2, or OP expression1.
     */
    private BinaryOperator operator;
    private Expression leftExpression;
    private Expression rightExpression;

    /**
     * Creates binary expression.
     *
     * @param leftExpression left expression
     * @param operator operator
     * @param rightExpression right expression
     */
    public BinaryExpression(Expression leftExpression, BinaryOperator operator, Expression rightExpression) {
        setLeftExpression(leftExpression);
        setOperator(operator);
        setRightExpression(rightExpression);
    }

    /**
     * Creates binary expression of null expressions and operator.
     */
    public BinaryExpression() {
        this(new NullExpression(), new NullOperator(), new NullExpression());
    }

    /**
     * Returns left expression.
     *
     * @return left expression
     */
    public Expression getLeftExpression() {
        return leftExpression;
    }

    /**
     * Sets left expression.
     *
     * @param leftExpression left expression
     */
    public void setLeftExpression(Expression leftExpression) {
        Assert.notNull(leftExpression);
        this.leftExpression = leftExpression;
    }

    /**
     * Returns right expression.
     *
     * @return right expression
     */
    public Expression getRightExpression() {
        return rightExpression;
    }

    /**
     * Sets right expression.
     *
     * @param rightExpression right expression
     */
    public void setRightExpression(Expression rightExpression) {
        Assert.notNull(rightExpression);
        this.rightExpression = rightExpression;
    }

    /**
     * Returns operator.
     *
     * @return operator
     */
    public BinaryOperator getOperator() {
        return operator;
    }

    /**
     * Sets operator.
     *
     * @param operator operator
     */
    public void setOperator(BinaryOperator operator) {
        Assert.notNull(operator);
        this.operator = operator;
    }

    /**
     * Returns computed expression value.
     *
     * @param context context data
     *
     * @return computed expression value
     */
    public Object compute(Context context) {
        Object left = leftExpression.compute(context);
        Object right = rightExpression.compute(context);
        return operator.apply(left, right);
    }

    /**
     * Returns binary expression as: (leftExpression operator rightExpression).
     *
     * @return binary expression as text
     */
    @Override
    public String toString() {
        int count = Variable.counter;
        StringBuilder textBuilder = new StringBuilder();
        textBuilder
            .append('(')
            .append(leftExpression)
            .append(' ')
            .append(operator)
            .append(' ')
            .append(rightExpression)
            .append(')');
        String text = textBuilder.toString();
        if (count != 0) {
            Event.counter++;
        }
        return text;
    }

}
