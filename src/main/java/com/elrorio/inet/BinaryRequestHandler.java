package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongBytesMessage} events: the event calls it when dispatched to it.
 */
public interface BinaryRequestHandler extends EventHandler {

    /**
     * Handles a {@link LongBytesMessage}.
     * @param event the event
     */
    void handle(LongBytesMessage event);
}
