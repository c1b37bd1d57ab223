/*
 * Action listener attached to the dialog's variable button; each click calls variableRequested,
 * which asks the controller for a variable.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener
        implements ActionListener {

    final AccountTemplateDialog dialog;

    OkListener(final AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.variableRequested(dialog);
    }
}
