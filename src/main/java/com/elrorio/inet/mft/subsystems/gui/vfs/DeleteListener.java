/*
 * Holds the list panel it was built for and forwards every action event, whatever its source, to
 * VirtualFileListPanel.insertRequested.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteListener implements ActionListener {
    final VirtualFileListPanel panel;

    DeleteListener(VirtualFileListPanel virtualfilelistpanel) {
        panel = virtualfilelistpanel;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VirtualFileListPanel.insertRequested(panel);
    }
}
