package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The protocol handler of a session that writes the commands sent on it:
 * handles each {@link RequestEvent}.
 */
public interface MessageHandler2 extends EventHandler {

    /**
     * Writes the command of the request to the peer and marks it handled.
     * @param event the request
     */
    void handle(RequestEvent event);
}
