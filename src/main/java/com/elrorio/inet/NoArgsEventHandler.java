package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoArgsEvent} events: the event calls it when dispatched to it.
 */
public interface NoArgsEventHandler extends EventHandler {

    /**
     * Handles a {@link NoArgsEvent}.
     * @param event the event
     */
    void handleNoArgs(NoArgsEvent event);
}
