package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A property whose value is a password, shown hidden; its default is empty.
 */
public final class PasswordField implements FieldType {

    /**
     * Always empty; no constructor sets another default.
     */
    private final String defaultValue = "";

    public String getDefaultValue() {
        return defaultValue;
    }
}
