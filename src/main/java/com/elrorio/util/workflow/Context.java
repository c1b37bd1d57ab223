package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables that expressions are computed over, by name.
 */
public final class Context {

    private final Map variables = new HashMap();

    public void addVariable(Variable variable) {
        Assert.notNull(variable);
        // Keyed by the name at the time of adding; a variable with the same name replaces the
        // earlier one. A later setName does not move it.
        variables.put(variable.getName(), variable);
    }

    /** The variable of that name; null when there is none. */
    public Variable getVariable(String name) {
        return (Variable) variables.get(name);
    }
}
