/*
 * Selection listener that enables a ServicesPanel's edit and delete actions while its table has a
 * selected row, and disables them otherwise.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ServiceSelectionListener implements ListSelectionListener {

    final ServicesPanel panel;

    ServiceSelectionListener(ServicesPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent event) {
        // getSelectedRow gives -1 when no row is selected.
        boolean selected = ServicesPanel.getTable(panel).getSelectedRow() != -1;
        ServicesPanel.getEditAction(panel).setEnabled(selected);
        ServicesPanel.getDeleteAction(panel).setEnabled(selected);
    }
}
