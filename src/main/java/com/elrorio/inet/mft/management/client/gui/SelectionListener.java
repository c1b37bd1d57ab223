package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener
    implements ListSelectionListener
{

    final Flags panel;

    SelectionListener(Flags panel)
    {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event)
    {
        boolean flag = Flags.getTable(panel).getSelectedRow() != -1;
        Flags.getFirstControl(panel).setEnabled(flag);
        Flags.getSecondControl(panel).setEnabled(flag);
    }
}
