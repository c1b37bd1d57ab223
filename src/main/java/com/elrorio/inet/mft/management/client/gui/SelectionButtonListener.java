/*
 * Enables the edit and delete actions of an ActionContextsPanel exactly while its table has a
 * selected row, and disables both once the selection is cleared.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionButtonListener
    implements ListSelectionListener
{
    final JTable table;
    final ActionContextsPanel owner;

    SelectionButtonListener(ActionContextsPanel owner, JTable table)
    {
        this.owner = owner;
        this.table = table;
    }


    public void valueChanged(ListSelectionEvent e)
    {
        // JTable reports -1 when no row is selected.
        boolean enabled = table.getSelectedRow() != -1;
        ActionContextsPanel.getEditAction(owner).setEnabled(enabled);
        ActionContextsPanel.getDeleteAction(owner).setEnabled(enabled);
    }

}
