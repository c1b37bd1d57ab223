/*
 * On every item state change, refreshes the condition editor held as target by the owning
 * ItemSelectionPanel, through ConditionEditorPanel.update.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemStateHandler implements ItemListener {
    final ItemSelectionPanel owner;

    ItemStateHandler(ItemSelectionPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        ConditionEditorPanel.update(this.owner.target);
    }
}
