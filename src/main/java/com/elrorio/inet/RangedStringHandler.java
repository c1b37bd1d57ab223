package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link RangedStringEvent} events: the event calls it when dispatched to it.
 */
public interface RangedStringHandler extends EventHandler {

    /**
     * Handles a {@link RangedStringEvent}.
     * @param event the event
     */
    void onRangedString(RangedStringEvent event);
}
