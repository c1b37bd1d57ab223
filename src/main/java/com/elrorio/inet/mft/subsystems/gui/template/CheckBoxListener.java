/*
 * Item listener on the dialog's enabled checkbox that reports whether the box is now selected
 * through the applyTypeEnabledTo bridge.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckBoxListener
        implements ItemListener {

    final AccountTemplateDialog dialog;

    CheckBoxListener(AccountTemplateDialog dialog) {
        this.dialog = dialog;
    }

    public void itemStateChanged(ItemEvent e) {
        AccountTemplateDialog.applyTypeEnabledTo(dialog, e.getStateChange() == ItemEvent.SELECTED);
    }
}
