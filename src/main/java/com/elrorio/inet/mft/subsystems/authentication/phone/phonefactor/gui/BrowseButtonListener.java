/*
 * Forwards a click of the browse button to the phone sign-in panel's static browse routine,
 * passing along the panel it was built with.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseButtonListener implements ActionListener {

    final PhoneFactorPanel panel;

    BrowseButtonListener(PhoneFactorPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        PhoneFactorPanel.browseFromPanel(panel);
    }
}
