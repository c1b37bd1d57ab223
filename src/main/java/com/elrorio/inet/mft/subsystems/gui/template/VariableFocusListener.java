/*
 * Focus listener on the variable button that lets the dialog record the previously focused text
 * field whenever the button gains focus.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class VariableFocusListener
        extends FocusAdapter {

    final AccountTemplateDialog dialog;

    VariableFocusListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusGained(FocusEvent e) {
        AccountTemplateDialog.focusGained(dialog, e);
    }
}
