package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedValueEvent} events: the event calls it when dispatched to it.
 */
public interface NamedValueEventHandler extends EventHandler {

    /**
     * Handles a {@link NamedValueEvent}.
     * @param event the event
     */
    void onNamedValueEvent(NamedValueEvent event);
}
