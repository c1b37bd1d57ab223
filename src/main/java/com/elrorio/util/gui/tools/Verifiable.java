package com.elrorio.util.gui.tools;

/**
 * A form that checks its own values.
 */
public interface Verifiable {
    boolean isCorrect();
}
