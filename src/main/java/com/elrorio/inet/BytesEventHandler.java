package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BytesEvent} events: the event calls it when dispatched to it.
 */
public interface BytesEventHandler extends EventHandler {

    /**
     * Handles a {@link BytesEvent}.
     * @param event the event
     */
    void onBytes(BytesEvent event);
}
