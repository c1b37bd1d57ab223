/*
 * Forwards every list selection event to VirtualFileListPanel.selectionChanged without reading it,
 * so events sent while the selection is still adjusting are forwarded too.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {

    final VirtualFileListPanel panel;

    SelectionListener(VirtualFileListPanel panel) {
        this.panel = panel;
    }


    public void valueChanged(ListSelectionEvent event) {
        VirtualFileListPanel.selectionChanged(panel);
    }
}
