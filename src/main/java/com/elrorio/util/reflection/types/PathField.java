package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A property whose value is a path; its default is empty.
 */
public final class PathField implements FieldType {

    /**
     * Always empty; no constructor sets another default.
     */
    private final String defaultValue = "";

    public String getDefaultValue() {
        return defaultValue;
    }
}
