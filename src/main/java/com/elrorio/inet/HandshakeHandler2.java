package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PublicKeyRequest} events: the event calls it when dispatched to it.
 */
public interface HandshakeHandler2 extends EventHandler {

    /**
     * Handles a {@link PublicKeyRequest}.
     * @param event the event
     */
    void handle(PublicKeyRequest event);
}
