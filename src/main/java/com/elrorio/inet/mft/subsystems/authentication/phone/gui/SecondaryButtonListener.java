/*
 * Forwards secondary-button clicks to handleSecondaryClicked, so the handler matches the panel's
 * current descriptor again; the event is not read.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryButtonListener implements ActionListener {

    final PhoneServicePanel owner;

    SecondaryButtonListener(PhoneServicePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        PhoneServicePanel.handleSecondaryClicked(owner);
    }
}
