package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link StringArrayEvent}s.
 */
public interface ServerEventHandler2 extends EventHandler {

    void notifyChange(StringArrayEvent event);

}
