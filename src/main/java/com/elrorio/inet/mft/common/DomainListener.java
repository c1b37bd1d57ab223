/*
 * Receives DomainDestroyedEvent through handle, the method that event's accept calls.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainListener extends EventHandler {

    void handle(DomainDestroyedEvent event);
}
