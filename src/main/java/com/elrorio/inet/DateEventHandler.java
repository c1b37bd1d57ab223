package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DateEvent} events: the event calls it when dispatched to it.
 */
public interface DateEventHandler extends EventHandler {

    /**
     * Handles a {@link DateEvent}.
     * @param event the event
     */
    void handle(DateEvent event);
}
