/*
 * Relays combo selections to the owning panel. State change 1 is ItemEvent.SELECTED, so the
 * deselection that accompanies each change is ignored and the handler runs once per change.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServiceSelectionListener implements ItemListener {

    final PhoneServicePanel owner;

    ServiceSelectionListener(PhoneServicePanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent ev) {
        if (ev.getStateChange() == 1) {
            PhoneServicePanel.handleSelectionChanged(owner);
        }
    }
}
