package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/**
 * The OK button of an {@link ExpressionDialog} (the counterpart of {@link OwnerAction}, its cancel button).
 */
class OkAction extends AbstractAction {
    final ExpressionDialog owner;

    OkAction(ExpressionDialog owner, String name) {
        super(name);
        this.owner = owner;
    }

    /**
     * Leaves the dialog to decide what OK commits.
     */
    public void actionPerformed(ActionEvent event) {
        owner.onOKAction();
    }
}
