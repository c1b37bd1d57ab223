package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the refresh, edit and delete actions of a domain's resources ({@link DomainResourcesItem}) while a
 * resource is selected.
 */
class ResourceSelectionListener implements ListSelectionListener {

    final DomainResourcesItem owner;

    ResourceSelectionListener(DomainResourcesItem owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        // Refresh, edit and delete all need a resource, so they follow whether any row is
        // selected; -1 means none.
        boolean selected = DomainResourcesItem.getTable(owner).getSelectedRow() != -1;
        DomainResourcesItem.getRefreshAction(owner).setEnabled(selected);
        DomainResourcesItem.getEditAction(owner).setEnabled(selected);
        DomainResourcesItem.getDeleteAction(owner).setEnabled(selected);
    }
}
