/*
 * Window listener that, when the domains frame is closing, runs an EighthMenuAction built from the
 * frame's event context with a null event.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final DomainsFrame owner;

    WindowCloseListener(DomainsFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        new EighthMenuAction(DomainsFrame.eventContextOf(owner)).actionPerformed(null);
    }
}
