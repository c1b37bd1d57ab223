package com.elrorio.util.reflection;

/**
 * A property of an object could not be read or written.
 */
public class PropertyException extends Exception {

    public PropertyException(Throwable cause, ObjectProperty property) {
        // The message is the property's name, or null when no property is given.
        super(property == null ? null : property.getName(), cause);
    }
}
