/*
 * Forwards primary-button clicks to handlePrimaryClicked, which asks the handler to apply the
 * provider named in the combo; the event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryButtonListener implements ActionListener {

    final PhoneServicePanel owner;

    PrimaryButtonListener(PhoneServicePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ev) {
        PhoneServicePanel.handlePrimaryClicked(owner);
    }

}
