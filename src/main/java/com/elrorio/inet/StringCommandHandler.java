package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringCommand} and {@link StringCommand2} events: the event calls it when dispatched to it.
 */
public interface StringCommandHandler extends EventHandler {

    /**
     * Handles a {@link StringCommand}.
     * @param event the event
     */
    void onString(StringCommand event);

    /**
     * Handles a {@link StringCommand2}.
     * @param event the event
     */
    void onStringCommand(StringCommand2 event);
}
