/*
 * Wired to the dialog's name radio button; each action reaches notifyNameChanged, which calls
 * selectLocal on the registered callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NameRadioListener implements ActionListener  {
    final VfsFileDialog dialog;

    NameRadioListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyNameChanged(dialog);
    }
}
