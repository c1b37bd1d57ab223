/*
 * Enables the accounts panel's edit, remove and delete actions while the table has a selected row,
 * and disables all three when the selection is cleared, on each selection change event.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener2 implements ListSelectionListener {
    
    final AccountsPanel accountsPanel;


    TableSelectionListener2(AccountsPanel accountsPanel) {
        this.accountsPanel = accountsPanel;
        
    }


    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, so an empty selection disables every
        // action.
        boolean enabled = AccountsPanel.getTable(accountsPanel).getSelectedRow() != -1;
        AccountsPanel.getEditAction(accountsPanel).setEnabled(enabled);
        AccountsPanel.getRemoveAction(accountsPanel).setEnabled(enabled);
        AccountsPanel.getDeleteAction(accountsPanel).setEnabled(enabled);
    }
}
