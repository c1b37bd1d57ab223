package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringValueCommand} events: the event calls it when dispatched to it.
 */
public interface StringValueCommandHandler extends EventHandler {

    /**
     * Handles a {@link StringValueCommand}.
     * @param event the event
     */
    void onStringValueCommand(StringValueCommand event);
}
