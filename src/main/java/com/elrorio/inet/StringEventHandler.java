package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringEvent} events: the event calls it when dispatched to it.
 */
public interface StringEventHandler extends EventHandler {

    /**
     * Handles a {@link StringEvent}.
     * @param event the event
     */
    void onOption(StringEvent event);
}
