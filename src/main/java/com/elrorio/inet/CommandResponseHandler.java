package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandResponse} events: the event calls it when dispatched to it.
 */
public interface CommandResponseHandler extends EventHandler {

    /**
     * Handles a {@link CommandResponse}.
     * @param event the event
     */
    void onCommandResponse(CommandResponse event);
}
