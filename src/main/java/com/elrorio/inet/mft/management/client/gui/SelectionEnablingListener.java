package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablingListener implements ListSelectionListener {
//==================================================================================================
// FIELDS

    final DomainPanel2 owner;

//==================================================================================================
// CONSTRUCTORS

    SelectionEnablingListener(DomainPanel2 panel2) {
        owner = panel2;
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        boolean selectionEmpty = DomainPanel2.getTable(owner).getSelectedRow() == -1;
        DomainPanel2.getEditAction(owner).setEnabled(!selectionEmpty);
        DomainPanel2.getRemoveAction(owner).setEnabled(!selectionEmpty);
    }
}
