package com.elrorio.util.gui.tools;

/**
 * A step of a wizard: tells whether the wizard may leave it forward or back.
 */
public interface WizardPanel {
    boolean allowsNext();

    boolean allowsPrevious();
}
