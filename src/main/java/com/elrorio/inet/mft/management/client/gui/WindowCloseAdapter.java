/*
 * Treats closing the AccountTemplateDialog window like pressing Cancel by forwarding the event to
 * the dialog's static invokeOnCancel accessor.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    final AccountTemplateDialog owner;

    WindowCloseAdapter(final AccountTemplateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AccountTemplateDialog.invokeOnCancel(owner);
    }
}
