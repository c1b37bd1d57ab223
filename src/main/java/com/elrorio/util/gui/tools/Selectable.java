package com.elrorio.util.gui.tools;

/**
 * Tells whether it may be selected now.
 */
public interface Selectable {
    boolean canSelect();
}
