/*
 * Turns every Swing action event into a cancel of the given AccountTemplateDialog by calling its
 * static invokeCancel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {

    // package: ------------------------------------------------------------

    ActionForwarder(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }


    // interface java.awt.event.ActionListener: ----------------------------

    public void actionPerformed(ActionEvent e) {
        // The event is ignored, so every action leads to the same cancel, whatever its source or
        // command.
        AccountTemplateDialog.invokeCancel(dialog);
    }


    // private: ------------------------------------------------------------

    private final AccountTemplateDialog dialog;
}
