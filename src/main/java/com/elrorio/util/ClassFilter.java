package com.elrorio.util;

/**
 * Chooses classes, e.g. among those of a jar.
 */
public interface ClassFilter {

    /**
     * Returns true to keep the class.
     */
    boolean accept(Class type);
}
