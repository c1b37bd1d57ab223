/*
 * On each selection change in the IPAccessPanel rules table, recomputes the enabled state of four
 * panel actions from the selected row, reading the table and actions through IPAccessPanel's
 * static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {

    final IPAccessPanel owner;

    TableSelectionListener(final IPAccessPanel panel) {
        this.owner = panel;
    }

    public void valueChanged(final ListSelectionEvent e) {
        int row = IPAccessPanel.getRulesTable(owner).getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected. Delete needs a row above 0, and
        // export needs a row before the last. With 5 rows and row 4 selected, export is disabled.
        boolean state = row != -1;
        IPAccessPanel.getDeleteAction(owner).setEnabled(state && row > 0);
        // The non-short-circuit & evaluates both sides, but with no selection state is false, so
        // the result is false.
        IPAccessPanel.getExportAction(owner).setEnabled(state & row < (IPAccessPanel.getRulesTable(owner).getRowCount() - 1));
        IPAccessPanel.getMoveDownAction(owner).setEnabled(state);
        IPAccessPanel.getSelectAllAction(owner).setEnabled(state);
    }
}
