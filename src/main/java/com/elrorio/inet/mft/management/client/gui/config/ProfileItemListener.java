package com.elrorio.inet.mft.management.client.gui.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the texts of the profile (language) chosen in the web settings' profile box.
 */
final class ProfileItemListener implements ItemListener {

    private final TaggedPropertiesPanel owner;

    ProfileItemListener(TaggedPropertiesPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // This runs for every item event, deselection as well as selection, without checking the
        // state change.
        TaggedPropertiesPanel.updateDetails(owner);
    }
}
