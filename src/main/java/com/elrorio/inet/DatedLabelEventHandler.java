package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DatedLabelEvent} events: the event calls it when dispatched to it.
 */
public interface DatedLabelEventHandler extends EventHandler {

    /**
     * Handles a {@link DatedLabelEvent}.
     * @param event the event
     */
    void handle(DatedLabelEvent event);
}
