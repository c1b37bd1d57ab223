/*
 * Item listener that asks ConditionEditorPanel to refresh the source panel's owner on every item
 * change, whether an item was selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionRefreshListener implements ItemListener {

    final PropertySelectorPanel source;

    SelectionRefreshListener(PropertySelectorPanel source) {
        this.source = source;
    }

    public void itemStateChanged(ItemEvent e) {
        ConditionEditorPanel.refresh(source.owner);
    }
}
