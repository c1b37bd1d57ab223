/*
 * Passes every mouse click on the variable list to the registry. The registry treats only clicks
 * with a count of two or more as choosing the selected entry.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseAdapter extends MouseAdapter {

    
    final VariableRegistry registry;

    
    ListMouseAdapter(VariableRegistry registry) {
        super();
        this.registry = registry;
    }

    
    @Override
    public void mouseClicked(MouseEvent event) {
        VariableRegistry.handleMouse(registry, event);
    }
}
