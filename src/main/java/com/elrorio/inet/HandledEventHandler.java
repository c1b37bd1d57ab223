package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionKeysEvent} events (the result of a key exchange): the event calls it
 * when dispatched to it.
 */
public interface HandledEventHandler extends EventHandler {

    /**
     * Handles a {@link SessionKeysEvent}.
     * @param event the event
     */
    void onHandledEvent(SessionKeysEvent event);
}
