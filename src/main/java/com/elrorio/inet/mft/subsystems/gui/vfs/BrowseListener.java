/*
 * Forwards the browse button's click to the owning dialog's choice-changed notification, which
 * calls applyPath on the registered callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener  {
    final VfsFileDialog dialog;

    BrowseListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyChoiceChanged(dialog);
    }
}
