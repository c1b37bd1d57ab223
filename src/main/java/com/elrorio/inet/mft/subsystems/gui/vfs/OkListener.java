/*
 * Wired to the dialog's OK button; each click reaches notifyConfirm, which calls save on the
 * registered callbacks with the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener  {
    final VfsFileDialog dialog;

    OkListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyConfirm(dialog);
    }
}
