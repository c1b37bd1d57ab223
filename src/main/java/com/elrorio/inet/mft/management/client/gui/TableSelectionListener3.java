/*
 * Keeps the edit, delete and assign actions of a DomainGroupsItem enabled only while its group
 * table has a selected row, and recomputes this on every selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener3 implements ListSelectionListener {

    final DomainGroupsItem panel;

    TableSelectionListener3(DomainGroupsItem panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedRow returns -1 when no row is selected, so clearing the selection disables
        // all three actions together.
        boolean selected = DomainGroupsItem.getGroupTable(panel).getSelectedRow() != -1;
        DomainGroupsItem.getEditAction(panel).setEnabled(selected);
        DomainGroupsItem.getDeleteAction(panel).setEnabled(selected);
        DomainGroupsItem.getAssignAction(panel).setEnabled(selected);
    }

}
