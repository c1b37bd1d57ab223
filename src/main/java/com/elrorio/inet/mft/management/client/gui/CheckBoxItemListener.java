package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Updates a {@link WebDavConfigPanel} when another language is chosen.
 */
class CheckBoxItemListener implements ItemListener {

    final WebDavConfigPanel owner;

    CheckBoxItemListener(WebDavConfigPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        // Runs on every item event, deselection included, without looking at the event's state.
        WebDavConfigPanel.updateLanguageSelectionOf(owner);
    }
}
