package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SignRequestEvent} events: the event calls it when dispatched to it.
 */
public interface EncodingEventListener extends EventHandler {

    /**
     * Handles a {@link SignRequestEvent}.
     * @param event the event
     */
    void onSignRequest(SignRequestEvent event);
}
