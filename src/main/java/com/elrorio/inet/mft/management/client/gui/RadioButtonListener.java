/*
 * Forwards each radio button action to FileSourcePanel.updateEnabledStateFor, passing the owning
 * panel and the button that fired.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener implements ActionListener {

    final FileSourcePanel owner;

    RadioButtonListener(FileSourcePanel navigator) {
        owner = navigator;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The cast requires this listener to be registered only on JRadioButton sources; any other
        // source throws ClassCastException.
        FileSourcePanel.updateEnabledStateFor(owner, (JRadioButton) actionEvent.getSource());
    }
}
