package com.elrorio.util.gui.tools;

/**
 * Has an id that names it among its kind.
 */
public interface Identifiable {
    /**
     * Unique only among objects of the same kind.
     */
    String getId();
}
