/*
 * Relays every hyperlink event of the help text, whether entered, exited or activated, to the
 * panel's static handler, together with the panel it belongs to.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HelpLinkListener implements HyperlinkListener {

    final PhoneFactorPanel panel;

    HelpLinkListener(PhoneFactorPanel panel) {
        this.panel = panel;
    }

    public void hyperlinkUpdate(HyperlinkEvent event) {
        PhoneFactorPanel.handleHyperlink(panel, event);
    }
}
