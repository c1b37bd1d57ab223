/*
 * Runnable that makes the given DomainsFrame visible when run, which lets the caller choose the
 * thread it runs on.
 */
package com.elrorio.inet.mft.management.client.gui;

class ShowWindowTask implements Runnable {
    final DomainsFrame window;
    
    ShowWindowTask(DomainsFrame window) {
        this.window = window;
    }
    
    public void run() {
        window.setVisible(true);
    }
}
