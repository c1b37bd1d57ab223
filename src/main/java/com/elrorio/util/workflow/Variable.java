package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

/**
 * A named value; a bean, as the expressions that hold it are stored as beans.
 */
public final class Variable {

    public static int counter;

    private String name;
    private Object value;

    public Variable() {
        // The no-argument constructor lets the bean decoder create it; the name starts empty
        // because null names are refused.
        this("", null);
    }

    public Variable(String name, Object value) {
        Assert.notNull(name);
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
