package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SessionRequest} events (a new session to serve): the event calls it when
 * dispatched to it.
 */
public interface CommandHandler extends EventHandler {

    /**
     * Handles a {@link SessionRequest}.
     * @param event the event
     */
    void processRequest(SessionRequest event);
}
