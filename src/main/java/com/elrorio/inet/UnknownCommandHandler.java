package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedEvent} events: the event calls it when dispatched to it.
 */
public interface UnknownCommandHandler extends EventHandler {

    /**
     * Handles a {@link NamedEvent}.
     * @param event the event
     */
    void onUnknownCommand(NamedEvent event);
}
