/*
 * Wired to the dialog's cancel button; each click reaches notifyBrowse, which calls cancel on the
 * registered callbacks with the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener  {
    final VfsFileDialog dialog;

    CancelListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyBrowse(dialog);
    }
}
