package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoParamsCommand} events: the event calls it when dispatched to it.
 */
public interface NoParamsCommandHandler extends EventHandler {

    /**
     * Handles a {@link NoParamsCommand}.
     * @param event the event
     */
    void onNoParamsCommand(NoParamsCommand event);
}
