package com.elrorio.util.reflection;

/**
 * The kind of a property's value (a string, a number, a flag, a path, ...),
 * which tells an editor how to show and check it.
 */
public interface FieldType {
}
