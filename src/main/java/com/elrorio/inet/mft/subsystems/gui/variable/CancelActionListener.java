/*
 * Forwards a press of the Cancel button to the registry's static cancelSelection accessor. The
 * registry then tells its prompt callback that the choice was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    
    final VariableRegistry registry;

    
    CancelActionListener(VariableRegistry registry) {
        this.registry = registry;
    }

    
    public void actionPerformed(ActionEvent actionevent) {
        VariableRegistry.cancelSelection(registry);
    }
}
