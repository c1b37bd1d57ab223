package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener3 implements ListSelectionListener {

    final DirectoryMonitorListPanel panel;

    TableSelectionListener3(DirectoryMonitorListPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = DirectoryMonitorListPanel.getMonitorTable(panel).getSelectedRow() != -1;
        DirectoryMonitorListPanel.getEditAction(panel).setEnabled(selected);
        DirectoryMonitorListPanel.getDeleteAction(panel).setEnabled(selected);
        DirectoryMonitorListPanel.getRefreshAction(panel).setEnabled(selected);
    }

}
