package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleCommandMessage} events (a client that aborts a transfer): the event calls it when dispatched to it.
 */
public interface AbortHandler extends EventHandler {

    /**
     * Handles a {@link SimpleCommandMessage}.
     * @param event the event
     */
    void onAbort(SimpleCommandMessage event);
}
