/*
 * Contract for handlers told when a DbDriversEvent reports a change.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link DbDriversEvent}s.
 */
public interface DbDriversEventHandler extends EventHandler {

    void notifyChange(DbDriversEvent event);

}
