/*
 * Turns the closing event of the registry's dialog into a cancellation. The registry sets
 * DO_NOTHING_ON_CLOSE, so this listener alone decides what closing the window does.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowAdapter extends WindowAdapter {

    
    final VariableRegistry registry;

    
    DialogWindowAdapter(VariableRegistry registry) {
        super();
        this.registry = registry;
    }

    
    @Override
    public void windowClosing(WindowEvent event) {
        VariableRegistry.closeDialog(registry);
    }
}
