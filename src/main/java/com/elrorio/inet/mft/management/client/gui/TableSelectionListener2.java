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
        GroupsPanel.getEditButton(groupsPanel).setEnabled(enabled);
        GroupsPanel.getRemoveButton(groupsPanel).setEnabled(enabled);
        GroupsPanel.getDetailsButton(groupsPanel).setEnabled(enabled);
    }
}
