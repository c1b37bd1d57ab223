package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener2 implements ListSelectionListener {
    
    final GroupsPanel groupsPanel;


    TableSelectionListener2(GroupsPanel groupsPanel) {
        this.groupsPanel = groupsPanel;
        
    }


    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = GroupsPanel.getTable(groupsPanel).getSelectedRow() != -1;
        GroupsPanel.getEditAction(groupsPanel).setEnabled(enabled);
        GroupsPanel.getRemoveAction(groupsPanel).setEnabled(enabled);
        GroupsPanel.getDeleteAction(groupsPanel).setEnabled(enabled);
    }
}
