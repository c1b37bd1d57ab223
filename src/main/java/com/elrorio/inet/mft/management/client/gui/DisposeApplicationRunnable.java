/*
 * Runnable that, when run, fires an ApplicationDisposedEvent for the application it was built
 * with.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDisposedEvent;

class DisposeApplicationRunnable implements Runnable {
    final GuiClientApplication application;

    DisposeApplicationRunnable(GuiClientApplication application) {
        super();
        this.application = application;
    }

    public void run() {
        new ApplicationDisposedEvent(application).fire();
    }
}
