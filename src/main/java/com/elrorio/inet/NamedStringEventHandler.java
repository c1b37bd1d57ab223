package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedStringEvent} events: the event calls it when dispatched to it.
 */
public interface NamedStringEventHandler extends EventHandler {

    /**
     * Handles a {@link NamedStringEvent}.
     * @param event the event
     */
    void handle(NamedStringEvent event);
}
