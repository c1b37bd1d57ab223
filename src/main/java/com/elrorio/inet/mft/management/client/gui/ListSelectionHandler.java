package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the edit and delete actions of the action contexts panel while a row is selected.
 */
final class ListSelectionHandler implements ListSelectionListener {

    private final ActionContextsPanel owner;
    private final JTable table;

    ListSelectionHandler(ActionContextsPanel owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = table.getSelectedRow() != -1;
        ActionContextsPanel.getEditAction(owner).setEnabled(selected);
        ActionContextsPanel.getDeleteAction(owner).setEnabled(selected);
    }
}
