/*
 * Keeps the rules panel's buttons in step with its table selection: edit and remove are enabled
 * whenever a row is selected, move up only below the first row, and move down only above the last.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater implements ListSelectionListener {

    final IpAccessRulesPanel owner;

    SelectionButtonUpdater(IpAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        int row = IpAccessRulesPanel.getTable(owner).getSelectedRow();

        // getSelectedRow() returns -1 when nothing is selected.
        boolean buttonEnabled = row != -1;
        IpAccessRulesPanel.getMoveUpButton(owner).setEnabled(buttonEnabled && row > 0);
        IpAccessRulesPanel.getMoveDownButton(owner).setEnabled(buttonEnabled & row < IpAccessRulesPanel.getTable(owner).getRowCount() -1);
        IpAccessRulesPanel.getEditButton(owner).setEnabled(buttonEnabled);
        IpAccessRulesPanel.getRemoveButton(owner).setEnabled(buttonEnabled);
    }

}
