package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the texts of the language chosen in the HTTP configuration panel's language box.
 */
final class LanguageSelectionListener implements ItemListener {

    private final HttpConfigurationPanel owner;

    LanguageSelectionListener(HttpConfigurationPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // Combo boxes fire both deselect and select events, so the panel refreshes twice per
        // change.
        HttpConfigurationPanel.refreshLanguages(owner);
    }
}
