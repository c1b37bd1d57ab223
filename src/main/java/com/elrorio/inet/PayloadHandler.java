package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PayloadEvent} events: the event calls it when dispatched to it.
 */
public interface PayloadHandler extends EventHandler {

    /**
     * Handles a {@link PayloadEvent}.
     * @param event the event
     */
    void onPayloadEvent(PayloadEvent event);
}
