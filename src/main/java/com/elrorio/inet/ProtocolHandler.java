package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CredentialEvent} events: the event calls it when dispatched to it.
 */
public interface ProtocolHandler extends EventHandler {

    /**
     * Handles a {@link CredentialEvent}.
     * @param event the event
     */
    void onCredential(CredentialEvent event);
}
