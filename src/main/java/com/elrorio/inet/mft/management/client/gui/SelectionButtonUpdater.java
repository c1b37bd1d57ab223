package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonUpdater implements ListSelectionListener {

    final Constants owner;

    SelectionButtonUpdater(Constants owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        int row = Constants.getTable(owner).getSelectedRow();

        boolean buttonEnabled = row != -1;
        Constants.getMoveUpButton(owner).setEnabled(buttonEnabled && row > 0);
        Constants.getMoveDownButton(owner).setEnabled(buttonEnabled & row < Constants.getTable(owner).getRowCount() -1);
        Constants.getEditButton(owner).setEnabled(buttonEnabled);
        Constants.getRemoveButton(owner).setEnabled(buttonEnabled);
    }

}
