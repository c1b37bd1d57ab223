/*
 * Keeps the owner panel's remove actions in step with its right-hand list. On each selection
 * change, remove is enabled only while an item is selected, and remove-all only while the list
 * holds at least one item.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonListener2 implements ListSelectionListener {
    final AccountSelectionPanel owner;

    SelectionButtonListener2(AccountSelectionPanel owner) {
        super();
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedIndex is -1 with no selection, so an empty or unselected list disables
        // remove.
        boolean isRemoveButtonEnabled =
                AccountSelectionPanel.getRightList(owner).getSelectedIndex() >= 0;
        AccountSelectionPanel.getRemoveAction(owner).setEnabled(isRemoveButtonEnabled);

        AccountSelectionPanel.getRemoveAllAction(owner).setEnabled(
                AccountSelectionPanel.getRightList(owner).getModel().getSize() > 0);
    }
}
