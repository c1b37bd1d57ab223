package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteArrayEvent} events: the event calls it when dispatched to it.
 */
public interface ByteEventVisitor extends EventHandler {

    /**
     * Handles a {@link ByteArrayEvent}.
     * @param event the event
     */
    void onByteArrayEvent(ByteArrayEvent event);
}
