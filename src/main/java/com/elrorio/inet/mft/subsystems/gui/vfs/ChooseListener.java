/*
 * Wired to the dialog's select button; each click reaches notifyCancel, which calls
 * resolveVariables on the registered callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseListener implements ActionListener  {
    final VfsFileDialog dialog;

    ChooseListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyCancel(dialog);
    }
}
