/*
 * Keeps a DomainReportsItem's edit and remove actions enabled only while its table has a selected
 * row.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablingListener implements ListSelectionListener {
//==================================================================================================
// FIELDS

    final DomainReportsItem owner;

//==================================================================================================
// CONSTRUCTORS

    SelectionEnablingListener(DomainReportsItem reports) {
        owner = reports;
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // getSelectedRow is -1 when nothing is selected. The table is read on every event,
        // including adjusting ones, so the actions follow its current state.
        boolean selectionEmpty = DomainReportsItem.getTable(owner).getSelectedRow() == -1;
        // Both actions always get the same enabled state.
        DomainReportsItem.getEditAction(owner).setEnabled(!selectionEmpty);
        DomainReportsItem.getRemoveAction(owner).setEnabled(!selectionEmpty);
    }
}
