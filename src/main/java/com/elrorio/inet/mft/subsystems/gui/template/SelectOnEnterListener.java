/*
 * Key listener on the dialog's group list that passes the list's selected index to the controller
 * bridge on Enter or Space.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SelectOnEnterListener
        extends KeyAdapter {

    final AccountTemplateDialog dialog;

    SelectOnEnterListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any other key is ignored.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
            AccountTemplateDialog.applyGroupSelectionTo(dialog, AccountTemplateDialog.getGroupList(dialog).getSelectedIndex());
        }
    }
}
