/*
 * Field type for a directory value that carries a default, the empty string when none is given.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class DirectoryField implements FieldType {

    public static boolean loopGuard;

    private final String defaultValue;

    public DirectoryField() {
        this("");
    }

    /**
     * The default is asserted non-null.
     */
    public DirectoryField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
