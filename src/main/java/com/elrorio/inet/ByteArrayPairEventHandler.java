package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ByteArrayPairEvent} events: the event calls it when dispatched to it.
 */
public interface ByteArrayPairEventHandler extends EventHandler {

    /**
     * Handles a {@link ByteArrayPairEvent}.
     * @param event the event
     */
    void onByteArrayPairEvent(ByteArrayPairEvent event);
}
