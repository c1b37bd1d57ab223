/*
 * Forwards each focus-gained event, together with the dialog it was built for, to VfsFileDialog's
 * static invokeUpdateFocusedField accessor.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusFieldListener extends FocusAdapter {

    final VfsFileDialog dialog;

    @Override
    public void focusGained(FocusEvent e) {
        VfsFileDialog.invokeUpdateFocusedField(dialog, e);
    }

    FocusFieldListener(VfsFileDialog dialog) {
        super();
        this.dialog = dialog;
    }

}
