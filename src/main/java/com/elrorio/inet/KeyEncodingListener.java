package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SignatureVerifyEvent} events: the event calls it when dispatched to it.
 */
public interface KeyEncodingListener extends EventHandler {

    /**
     * Handles a {@link SignatureVerifyEvent}.
     * @param event the event
     */
    void onSignatureVerify(SignatureVerifyEvent event);
}
