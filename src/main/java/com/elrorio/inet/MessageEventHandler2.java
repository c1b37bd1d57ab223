package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link MessageEvent2} events: the event calls it when dispatched to it.
 */
public interface MessageEventHandler2 extends EventHandler {

    /**
     * Handles a {@link MessageEvent2}.
     * @param event the event
     */
    void handle(MessageEvent2 event);
}
