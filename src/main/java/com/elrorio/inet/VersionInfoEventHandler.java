package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link VersionInfoEvent} events: the event calls it when dispatched to it.
 */
public interface VersionInfoEventHandler extends EventHandler {

    /**
     * Handles a {@link VersionInfoEvent}.
     * @param event the event
     */
    void handle(VersionInfoEvent event);
}
