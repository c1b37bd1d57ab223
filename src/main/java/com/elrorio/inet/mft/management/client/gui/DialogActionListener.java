/*
 * Forwards every action event to the owning AccountTemplateDialog's OK handling through the
 * dialog's static invokeOnOk accessor.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
    final AccountTemplateDialog owner;

    DialogActionListener(final AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.invokeOnOk(owner);
    }
}
