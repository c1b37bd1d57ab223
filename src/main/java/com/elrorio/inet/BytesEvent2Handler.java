package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BytesEvent2} events: the event calls it when dispatched to it.
 */
public interface BytesEvent2Handler extends EventHandler {

    /**
     * Handles a {@link BytesEvent2}.
     * @param event the event
     */
    void handleBytesEvent2(BytesEvent2 event);
}
