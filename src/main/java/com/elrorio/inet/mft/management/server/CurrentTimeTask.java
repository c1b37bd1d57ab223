/*
 * Timer task that, on each scheduled run, creates a fresh CurrentTimeEvent for the server
 * application and fires it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.CurrentTimeEvent;

import java.util.TimerTask;

class CurrentTimeTask extends TimerTask {

    final ServerApplication application;

    CurrentTimeTask(ServerApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        new CurrentTimeEvent(application).fire();
    }

}
