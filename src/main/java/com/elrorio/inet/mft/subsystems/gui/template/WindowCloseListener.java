/*
 * Window listener that is the dialog's only close path, because default closing is disabled; it
 * forwards to the dialog's windowClosing bridge.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener
        extends WindowAdapter {

    final AccountTemplateDialog dialog;

    WindowCloseListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AccountTemplateDialog.windowClosing(dialog);
    }
}
