package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the refresh, edit and delete actions of a domain's resources ({@link DomainPanel3}) while a
 * resource is selected.
 */
class ResourceSelectionListener implements ListSelectionListener {

    final DomainPanel3 owner;

    ResourceSelectionListener(DomainPanel3 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = DomainPanel3.getTable(owner).getSelectedRow() != -1;
        DomainPanel3.getRefreshAction(owner).setEnabled(selected);
        DomainPanel3.getEditAction(owner).setEnabled(selected);
        DomainPanel3.getDeleteAction(owner).setEnabled(selected);
    }
}
