package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextDataMessage} events: the event calls it when dispatched to it.
 */
public interface TextDataMessageHandler extends EventHandler {

    /**
     * Handles a {@link TextDataMessage}.
     * @param event the event
     */
    void handle(TextDataMessage event);
}
