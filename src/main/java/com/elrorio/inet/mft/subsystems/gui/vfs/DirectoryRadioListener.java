/*
 * Wired to the dialog's directory radio button; each action reaches notifyPathChanged, which calls
 * selectRemote on the registered callbacks.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DirectoryRadioListener implements ActionListener  {
    final VfsFileDialog dialog;

    DirectoryRadioListener(VfsFileDialog vfsdialog) {
        dialog = vfsdialog;
    }


    public void actionPerformed(ActionEvent actionevent) {
        VfsFileDialog.invokeNotifyPathChanged(dialog);
    }
}
