package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Fills the restricted directory of the account template dialog when domain administration is
 * switched on; the template's counterpart of {@link ItemSelectionListener}.
 */
class AdministrationToggleListener implements ItemListener {

    final AccountTemplateDialog owner;

    AdministrationToggleListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // Only switching on fills the directory. Switching off leaves it as it is.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            AccountTemplateDialog.invokeFillRestrictDir(owner);
        }
    }
}
