package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteArrayRequest} events: the event calls it when dispatched to it.
 */
public interface RequestHandler3 extends EventHandler {

    /**
     * Handles a {@link ByteArrayRequest}.
     * @param event the event
     */
    void handleByteArrayRequest(ByteArrayRequest event);
}
