package com.elrorio.inet;

import java.io.Serializable;

/**
 * One entry of a {@link ParameterList}: an attribute name and its value.
 * A bare value (no name) has an empty name.
 */
public class Parameter implements Serializable {

    private final String name;
    private final String value;

    /**
     * Neither argument is checked. ParameterList passes "" as the name of a bare value, never
     * null.
     */
    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
