package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.EventQueue;

/**
 * Run on its own thread once the domains are loading: shows the main window on the event thread.
 */
final class StartupTask implements Runnable {

    private final DomainsFrame window;

    StartupTask(DomainsFrame window) {
        Assert.notNull(window);
        this.window = window;
    }

    public void run() {
        // Hands the window to the event thread, where Swing components must be shown.
        EventQueue.invokeLater(new ShowWindowTask(window));
    }
}
