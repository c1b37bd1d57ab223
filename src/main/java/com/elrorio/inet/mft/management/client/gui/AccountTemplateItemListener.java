/*
 * Forwards item changes from a selection component to the owning AccountEditorPanel, passing the
 * item on as the chosen AccountTemplate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountTemplateItemListener implements ItemListener {

//==================================================================================================
// FIELDS

    final AccountEditorPanel owner;

//==================================================================================================
// CONSTRUCTORS

    AccountTemplateItemListener(AccountEditorPanel accountEditorPanel) {
        owner = accountEditorPanel;
    }

//==================================================================================================
// IMPLEMENTATION METHODS

    public void itemStateChanged(ItemEvent itemEvent) {
        // Runs on both deselection and selection, because the state change is not checked. The
        // item is cast without a test, so the source must hold only AccountTemplate items.
        AccountEditorPanel.onTemplateSelected(owner, (AccountTemplate)itemEvent.getItem());
    }
}
