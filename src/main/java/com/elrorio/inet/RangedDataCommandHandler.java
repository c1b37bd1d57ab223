package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangedDataCommand} events: the event calls it when dispatched to it.
 */
public interface RangedDataCommandHandler extends EventHandler {

    /**
     * Handles a {@link RangedDataCommand}.
     * @param event the event
     */
    void onRangedDataCommand(RangedDataCommand event);
}
