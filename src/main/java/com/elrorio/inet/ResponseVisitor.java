package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteResponseEvent} events: the event calls it when dispatched to it.
 */
public interface ResponseVisitor extends EventHandler {

    /**
     * Handles a {@link ByteResponseEvent}.
     * @param event the event
     */
    void onByteResponseEvent(ByteResponseEvent event);
}
