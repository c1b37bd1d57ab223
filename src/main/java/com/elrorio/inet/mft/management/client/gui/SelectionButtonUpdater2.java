package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the add actions of an {@link AccountSelectionPanel} by its left list (the counterpart of
 * {@link SelectionButtonListener2} for the right list).
 */
class SelectionButtonUpdater2 implements ListSelectionListener {
    final AccountSelectionPanel owner;

    SelectionButtonUpdater2(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        // Add needs a selected item in the left list; Add All needs only a non-empty left list,
        // whatever is selected.
        AccountSelectionPanel.getAddAction(owner).setEnabled(
                AccountSelectionPanel.getLeftList(owner).getSelectedIndex() >= 0);
        AccountSelectionPanel.getAddAllAction(owner).setEnabled(
                AccountSelectionPanel.getLeftList(owner).getModel().getSize() > 0);
    }
}
