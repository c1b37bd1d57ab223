/*
 * Action listener attached to the dialog's OK button; each click calls the okRequested bridge, and
 * the controller then sets the result and hides the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VariableButtonListener
        implements ActionListener {

    final AccountTemplateDialog dialog;

    VariableButtonListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.okRequested(dialog);
    }
}
