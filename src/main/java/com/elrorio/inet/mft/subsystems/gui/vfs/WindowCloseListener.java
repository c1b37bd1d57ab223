/*
 * On a window-closing event, calls VfsFileDialog's static invokeHandleBrowse accessor with the
 * dialog given at construction; every other window event is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final VfsFileDialog dialog;

    @Override
    public void windowClosing(WindowEvent e) {
        VfsFileDialog.invokeHandleBrowse(dialog);
    }

    WindowCloseListener(VfsFileDialog dialog) {
        super();
        this.dialog = dialog;
    }

}
