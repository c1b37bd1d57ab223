package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class AssignmentExpression implements Expression {

    /**
     * Assignment expression assigns the computed expression value to the variable.
     */
    private Variable variable;
    private Expression expression;

    /**
     * Text placed between variable name and expression.
     */
    private static final String separator = decodeToString(toXorChars("".toCharArray()));

    /**
     * Creates assignment expression.
     *
     * @param variable variable
     * @param expression expression
     */
    public AssignmentExpression(Variable variable, Expression expression) {
        setVariable(variable);
        setExpression(expression);
    }

    /**
     * Creates assignment expression of empty variable and null expression.
     */
    public AssignmentExpression() {
        this(new Variable(), new NullExpression());
    }

    /**
     * Returns assignee variable.
     *
     * @return assignee variable
     */
    public Variable getVariable() {
        return variable;
    }

    /**
     * Sets assignee variable.
     *
     * @param variable assignee variable
     */
    public void setVariable(Variable variable) {
        Assert.notNull(variable);
        this.variable = variable;
    }

    /**
     * Returns assignment expression.
     *
     * @return assignment expression
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * Sets assignment expression.
     *
     * @param expression assignment expression
     */
    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    /**
     * Computing and assign value to assignee variable.
     *
     * @param context context data
     *
     * @return assignee variable value
     */
    public Object compute(Context context) {
        Object value = expression.compute(context);
        variable.setValue(value);
        return variable.getValue();
    }

    /**
     * Returns assignment expression as: (variableName, separator, expressionText).
     *
     * @return assignment expression as text
     */
    @Override
    public String toString() {
        int count = Variable.counter;
        StringBuilder textBuilder = new StringBuilder();
        textBuilder
            .append("(")
            .append(variable.getName())
            .append(separator)
            .append(expression)
            .append(")");
        String text = textBuilder.toString();
        if (Event.counter != 0) {
            Variable.counter = count + 1;
        }
        return text;
    }

    // First decoding step for short encoded strings.
    private static char[] toXorChars(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant.
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 49;
                    break;
                case 1:
                    xor = 36;
                    break;
                case 2:
                    xor = 114;
                    break;
                case 3:
                    xor = 79;
                    break;
                default:
                    xor = 6;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }

}
