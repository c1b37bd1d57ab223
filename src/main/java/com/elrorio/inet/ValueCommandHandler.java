package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ValueCommand} events: the event calls it when dispatched to it.
 */
public interface ValueCommandHandler extends EventHandler {

    /**
     * Handles a {@link ValueCommand}.
     * @param event the event
     */
    void onValueCommand(ValueCommand event);
}
