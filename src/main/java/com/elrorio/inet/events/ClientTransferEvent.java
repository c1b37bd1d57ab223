package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Tells a {@link ClientEventListener} that a transfer ended.
 */
public class ClientTransferEvent extends EventObject {

    /**
     * Carries only the origin. Which transfer ended is not part of it.
     */
    public ClientTransferEvent(Object origin) {
        super(origin);
    }
}
