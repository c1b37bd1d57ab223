/*
 * Exposes a String array as a read-only Swing list model. The array is held by reference, so
 * getSize and getElementAt read its current length and elements on every call.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import javax.swing.AbstractListModel;

class StringArrayListModel extends AbstractListModel {

    
    final String values[];

    
    StringArrayListModel(VariableRegistry owner, String values[]) {
        super();
        this.owner = owner;
        this.values = values;
    }

    
    public int getSize() {
        return values.length;
    }

    
    public Object getElementAt(int i) {
        return values[i];
    }

    
    final VariableRegistry owner;
}
