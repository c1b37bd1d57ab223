/*
 * Keeps the allow-error checkbox consistent with the chosen trigger event class. Choosing
 * TriggerErrorEvent disables the box and clears it, and any other class enables it while keeping
 * its previous tick.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TriggerErrorItemListener implements ItemListener {
    final TriggerEditorPanel owner;

    private TriggerErrorItemListener(final TriggerEditorPanel owner) {
        this.owner = owner;
    }

    /**
     * The second argument is ignored; this constructor only forwards to the private one.
     */
    TriggerErrorItemListener(final TriggerEditorPanel owner, EmptyPlaceholder unused) {
        this(owner);
    }

    public void itemStateChanged(ItemEvent e) {
        final boolean enabled = !TriggerEditorPanel.getEventClassBox(owner).getSelectedItem().equals(TriggerErrorEvent.class);
        TriggerEditorPanel.getAllowErrorBox(owner).setEnabled(enabled);
        final boolean selected = TriggerEditorPanel.getAllowErrorBox(owner).isSelected();
        // Ticked stays ticked only while the box is enabled, so a disabled box is never left
        // selected.
        TriggerEditorPanel.getAllowErrorBox(owner).setSelected(selected && enabled);
    }
}
