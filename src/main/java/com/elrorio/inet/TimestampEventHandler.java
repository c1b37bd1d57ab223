package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TimestampEvent} events: the event calls it when dispatched to it.
 */
public interface TimestampEventHandler extends EventHandler {

    /**
     * Handles a {@link TimestampEvent}.
     * @param event the event
     */
    void onTimestampEvent(TimestampEvent event);
}
