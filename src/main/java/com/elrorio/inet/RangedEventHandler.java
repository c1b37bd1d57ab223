package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangedDataMessage} events: the event calls it when dispatched to it.
 */
public interface RangedEventHandler extends EventHandler {

    /**
     * Handles a {@link RangedDataMessage}.
     * @param event the event
     */
    void a(RangedDataMessage event);
}
