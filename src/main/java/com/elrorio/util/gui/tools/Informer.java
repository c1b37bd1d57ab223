/*
 * Sends the information text of a ContextPanel as a StatusEvent on the panel's context whenever a
 * registered component gains focus or is clicked, so a status line bound to that context shows it.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Shows the information of a panel in the status line when one of its components is focused or
 * clicked.
 */
public class Informer {

    private final ContextPanel panel;

    public Informer(ContextPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * Adds a focus listener and a mouse listener each time it is called, so a component registered
     * twice sends each status event twice.
     */
    public void registerComponent(JComponent component) {
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                inform();
            }
        });
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                inform();
            }
        });
    }

    private void inform() {
        String info = panel.getInfo();
        // A panel returning null info sends no event, so the status line keeps its last text.
        if (info != null) {
            new StatusEvent(panel.getContext(), info).fire();
        }
    }
}
