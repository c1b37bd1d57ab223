/*
 * Action listener on the dialog's cancel button that forwards each click to the dialog's
 * cancelRequested bridge.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener
        implements ActionListener {

    final AccountTemplateDialog dialog;

    CancelListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.cancelRequested(dialog);
    }
}
