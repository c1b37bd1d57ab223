package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PingMessage} events: the event calls it when dispatched to it.
 */
public interface RestartHandler extends EventHandler {

    /**
     * Handles a {@link PingMessage}.
     * @param event the event
     */
    void onRestart(PingMessage event);
}
