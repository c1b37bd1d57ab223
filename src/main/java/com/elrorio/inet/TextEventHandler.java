package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextEvent} events: the event calls it when dispatched to it.
 */
public interface TextEventHandler extends EventHandler {

    /**
     * Handles a {@link TextEvent}.
     * @param event the event
     */
    void handleTextEvent(TextEvent event);
}
