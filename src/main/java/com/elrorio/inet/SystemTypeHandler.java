package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SystemTypeEvent} events: the event calls it when dispatched to it.
 */
public interface SystemTypeHandler extends EventHandler {

    /**
     * Handles a {@link SystemTypeEvent}.
     * @param event the event
     */
    void onSystemType(SystemTypeEvent event);
}
