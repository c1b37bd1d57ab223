package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandRequest2} events: the event calls it when dispatched to it.
 */
public interface CommandRequestHandler extends EventHandler {

    /**
     * Handles a {@link CommandRequest2}.
     * @param event the event
     */
    void onCommandRequest(CommandRequest2 event);
}
