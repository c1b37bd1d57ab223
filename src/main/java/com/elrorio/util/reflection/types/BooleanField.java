/*
 * Field type for a flag property that holds only the default value an editor starts from, which is
 * false when built with no argument.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A property whose value is a flag.
 */
public final class BooleanField implements FieldType {

    private final boolean defaultValue;

    public BooleanField() {
        this(false);
    }

    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }
}
