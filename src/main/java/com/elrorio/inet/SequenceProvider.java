package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DelayEvent} events: the event calls it when dispatched to it.
 */
public interface SequenceProvider extends EventHandler {

    /**
     * Handles a {@link DelayEvent}.
     * @param event the event
     */
    void onDelay(DelayEvent event);
}
