/*
 * Forwards a press of the OK button to the registry's confirmSelection accessor. That accessor
 * reports the selected list entry to the prompt callback, or null when nothing is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {

    
    final VariableRegistry registry;

    
    OkActionListener(VariableRegistry registry) {
        this.registry = registry;
    }

    
    public void actionPerformed(ActionEvent actionevent) {
        VariableRegistry.confirmSelection(registry);
    }
}
