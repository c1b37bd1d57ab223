/*
 * Action listener that forwards every action event to AccountTemplateDialog.invokeInsertVariable
 * for its owning dialog, ignoring the event itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OwnerActionListener implements ActionListener {

    final AccountTemplateDialog owner;

    OwnerActionListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountTemplateDialog.invokeInsertVariable(owner);
    }
}
