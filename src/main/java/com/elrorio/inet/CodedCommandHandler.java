package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CodedCommand} events: the event calls it when dispatched to it.
 */
public interface CodedCommandHandler extends EventHandler {

    /**
     * Handles a {@link CodedCommand}.
     * @param event the event
     */
    void onCodedCommand(CodedCommand event);
}
