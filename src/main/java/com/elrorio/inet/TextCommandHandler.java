package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextCommand} events: the event calls it when dispatched to it.
 */
public interface TextCommandHandler extends EventHandler {

    /**
     * Handles a {@link TextCommand}.
     * @param event the event
     */
    void onTextCommand(TextCommand event);
}
