/*
 * Ties the enabled state of a set of components to a button's selected state: the controller
 * registers as the button's item listener and on each change applies isEnabledFor to every
 * component. The constructor applies it once, so the components match the button from the start.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Enables the components while the button is selected and disables them while it is not.
 */
public class EnablingController implements ItemListener {

    private final AbstractButton button;

    private final JComponent[] components;

    public EnablingController(AbstractButton button, JComponent... components) {
        Assert.notNull(button);
        Assert.notNull(components);
        this.button = button;
        // A copy is kept, so later changes to the caller's array do not change which components
        // are controlled.
        this.components = components.clone();
        button.addItemListener(this);
        // Sets the initial state, because no item event fires until the button next changes.
        update();
    }

    public void itemStateChanged(ItemEvent event) {
        update();
    }

    /**
     * Maps the button's state to the components' enabled state; a subclass can override it to
     * invert the rule, as DisablingController does.
     */
    protected boolean isEnabledFor(boolean selected) {
        return selected;
    }

    private void update() {
        boolean enabled = isEnabledFor(button.isSelected());
        for (JComponent component : components) {
            component.setEnabled(enabled);
        }
    }
}
