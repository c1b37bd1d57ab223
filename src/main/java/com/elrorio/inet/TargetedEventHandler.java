package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TargetedEvent} events: the event calls it when dispatched to it.
 */
public interface TargetedEventHandler extends EventHandler {

    /**
     * Handles a {@link TargetedEvent}.
     * @param event the event
     */
    void handle(TargetedEvent event);
}
