/*
 * Updates a StringListPanel's row actions whenever the table selection changes. Move up and move
 * down are enabled for any selected row. Edit also needs a row after the first, and delete a row
 * before the last. So with three rows and row 0 selected, edit is off and delete is on.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {
    final StringListPanel outer;

    RowSelectionListener(StringListPanel panel) {
        this.outer = panel;
    }

    public void valueChanged(ListSelectionEvent evt) {
        int index = StringListPanel.tableOf(outer).getSelectedRow();
        boolean rowSelected = index != -1;
        StringListPanel.editActionOf(outer).setEnabled(rowSelected && index > 0);
        StringListPanel.deleteActionOf(outer).setEnabled(rowSelected & index < StringListPanel.tableOf(outer).getRowCount() - 1);
        StringListPanel.moveUpActionOf(outer).setEnabled(rowSelected);
        StringListPanel.moveDownActionOf(outer).setEnabled(rowSelected);
    }
}
