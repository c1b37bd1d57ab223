/*
 * Callback contract for handlers receiving EmailConfigChangedEvent through the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface EmailConfigChangedHandler
extends EventHandler {

    public void onServiceEvent(EmailConfigChangedEvent event);
}
