/*
 * Receives DomainStoppedEvent, which Domain.stop fires once per actual stop.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainStoppedListener extends EventHandler {

    void handle(DomainStoppedEvent event);
}
