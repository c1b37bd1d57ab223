/*
 * Calls AccountEditPanel.triggerAutoFill for its owner only when an item becomes selected and
 * ignores deselection, so a combo selection change, which fires both, triggers autofill once.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemSelectionListener implements ItemListener {
    final AccountEditPanel owner;


    ItemSelectionListener(AccountEditPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            AccountEditPanel.triggerAutoFill(owner);
        }
    }
}
