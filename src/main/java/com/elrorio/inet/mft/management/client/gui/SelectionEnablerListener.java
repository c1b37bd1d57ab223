/*
 * Keeps the delete, enable and disable actions of a DomainTriggersPanel in step with its table's
 * selection: all three are enabled while a row is selected and disabled when none is.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablerListener implements ListSelectionListener {
    final DomainTriggersPanel panel;

    SelectionEnablerListener(DomainTriggersPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // getSelectedRow returns -1 when no row is selected.
        boolean selected = DomainTriggersPanel.getTable(this.panel).getSelectedRow() != -1;
        DomainTriggersPanel.getDeleteAction(this.panel).setEnabled(selected);
        DomainTriggersPanel.getEnableAction(this.panel).setEnabled(selected);
        DomainTriggersPanel.getDisableAction(this.panel).setEnabled(selected);
    }
}
