/*
 * Enables two controls of a DirectoryMonitorsItem only while its table has a selected row.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener
    implements ListSelectionListener
{

    final DirectoryMonitorsItem panel;

    SelectionListener(DirectoryMonitorsItem panel)
    {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        // getSelectedRow returns -1 when nothing is selected, so clearing the selection disables
        // both controls.
        boolean flag = DirectoryMonitorsItem.getTable(panel).getSelectedRow() != -1;
        DirectoryMonitorsItem.getFirstControl(panel).setEnabled(flag);
        DirectoryMonitorsItem.getSecondControl(panel).setEnabled(flag);
    }
}
