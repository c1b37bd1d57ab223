package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ArrayEvent} events: the event calls it when dispatched to it.
 */
public interface ArrayEventHandler extends EventHandler {

    /**
     * Handles a {@link ArrayEvent}.
     * @param event the event
     */
    void onArrayEvent(ArrayEvent event);
}
