/*
 * Receives DomainStartedEvent, which Domain.start fires once per actual start.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainStartedListener extends EventHandler {

    void handle(DomainStartedEvent event);
}
