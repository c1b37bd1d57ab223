/*
 * Holds the metadata for one named property: whether it is required and which FieldType describes
 * its input, with StringField as the default type. The static loopGuard flag is shared mutable
 * state that ObjectProperty and ReflectionTools read inside their loops.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {

    public static boolean loopGuard;

    private final String propertyName;
    private final boolean required;
    private final FieldType fieldType;

    public PropertyDescriptor(String propertyName, boolean required) {
        this(propertyName, required, new StringField());
    }

    /**
     * Only propertyName is checked; fieldType is stored as given, so the three-argument form can
     * store a null field type.
     */
    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        Assert.isValidString(propertyName);
        this.propertyName = propertyName;

        this.required = required;

        this.fieldType = fieldType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isRequired() {
        return required;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String toString() {
        return propertyName;
    }
}
