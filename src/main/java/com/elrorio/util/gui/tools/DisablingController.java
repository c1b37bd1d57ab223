package com.elrorio.util.gui.tools;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Disables the components while the button is selected and enables them while it is not.
 */
public class DisablingController extends EnablingController {

    public DisablingController(AbstractButton button, JComponent... components) {
        super(button, components);
    }

    /**
     * Inverts the rule of EnablingController; the superclass constructor already applies it.
     */
    @Override
    protected boolean isEnabledFor(boolean selected) {
        return !selected;
    }
}
