package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

public final class VariableExpression implements Expression {

    /**
     * Variable name.
     */
    private String variableName;

    /**
     * Creates variable expression by given name.
     *
     * @param variableName variable name
     */
    public VariableExpression(String variableName) {
        setVariableName(variableName);
    }

    /**
     * Creates empty variable expression.
     */
    public VariableExpression() {
        this("");
    }

    /**
     * Returns variable name.
     *
     * @return variable name
     */
    public String getVariableName() {
        return variableName;
    }

    /**
     * Sets variable name.
     *
     * @param variableName variable name
     */
    public void setVariableName(String variableName) {
        Assert.notNull(variableName);
        this.variableName = variableName;
    }

    /**
     * Returns variable value.
     *
     * @param context context data
     *
     * @return variable value
     */
    public Object compute(Context context) {
        Variable variable = context.getVariable(variableName);
        return variable.getValue();
    }

    /**
     * Returns variable name as text.
     *
     * @return variable name as text
     */
    @Override
    public String toString() {
        return variableName;
    }

}
