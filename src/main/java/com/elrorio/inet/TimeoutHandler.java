package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongValueEvent2} events: the event calls it when dispatched to it.
 */
public interface TimeoutHandler extends EventHandler {

    /**
     * Handles a {@link LongValueEvent2}.
     * @param event the event
     */
    void onLongValue(LongValueEvent2 event);
}
