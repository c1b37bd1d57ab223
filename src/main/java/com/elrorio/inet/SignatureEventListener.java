package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PublicKeyResponse} events: the event calls it when dispatched to it.
 */
public interface SignatureEventListener extends EventHandler {

    /**
     * Handles a {@link PublicKeyResponse}.
     * @param event the event
     */
    void onPublicKeyRequest(PublicKeyResponse event);
}
