/*
 * On each mouse click in the account template dialog's group list, applies the group at the list's
 * selected index to the dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ListMouseListener
        extends MouseAdapter {

    final AccountTemplateDialog dialog;

    ListMouseListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        AccountTemplateDialog.applyGroupSelectionTo(dialog, AccountTemplateDialog.getGroupList(dialog).getSelectedIndex());
    }
}
