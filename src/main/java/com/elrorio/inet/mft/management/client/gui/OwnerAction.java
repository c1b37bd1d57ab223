/*
 * Swing action, labeled with the given name, whose activation calls ExpressionDialog.invokeCancel
 * on the dialog that owns it.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OwnerAction extends AbstractAction {

    final ExpressionDialog owner;

    OwnerAction(ExpressionDialog owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ExpressionDialog.invokeCancel(owner);
    }
}
