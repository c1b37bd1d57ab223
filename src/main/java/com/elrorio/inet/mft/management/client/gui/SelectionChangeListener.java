/*
 * Item listener that calls the owning AccountEditorPanel's onAdministrationToggled each time an
 * item becomes selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionChangeListener implements ItemListener
{

    //region Members

    final AccountEditorPanel owner;

    //endregion

    //region Constructor

    SelectionChangeListener(AccountEditorPanel owner)
    {
        this.owner = owner;
    }

    //endregion

    //region ItemListener Implementation

    public void itemStateChanged(ItemEvent evt)
    {
        // Deselection events are ignored, so the handler runs once per change, on the item that is
        // being selected.
        if (evt.getStateChange() == ItemEvent.SELECTED)
        {
            AccountEditorPanel.onAdministrationToggled(owner);
        }
    }

    //endregion

}
