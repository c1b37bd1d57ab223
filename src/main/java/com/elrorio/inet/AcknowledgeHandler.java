package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoopEvent} events: the event calls it when dispatched to it.
 */
public interface AcknowledgeHandler extends EventHandler {

    /**
     * Handles a {@link NoopEvent}.
     * @param event the event
     */
    void onAcknowledge(NoopEvent event);
}
