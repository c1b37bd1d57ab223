package com.elrorio.util.reflection;

/**
 * A property whose value is a line of text.
 */
public final class StringField implements FieldType {
}
