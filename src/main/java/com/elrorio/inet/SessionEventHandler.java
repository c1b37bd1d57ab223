package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionEvent} and {@link SessionEventNotice} events: the event calls it when dispatched to it.
 */
public interface SessionEventHandler extends EventHandler {

    /**
     * Handles a {@link SessionEventNotice}.
     * @param event the event
     */
    void handle(SessionEventNotice event);

    /**
     * Handles a {@link SessionEvent}.
     * @param event the event
     */
    void onSessionEvent(SessionEvent event);
}
