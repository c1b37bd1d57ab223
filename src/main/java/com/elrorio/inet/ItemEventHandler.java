package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ItemEvent3} events: the event calls it when dispatched to it.
 */
public interface ItemEventHandler extends EventHandler {

    /**
     * Handles an {@link ItemEvent3}.
     * @param event the event
     */
    void onReplySent(ItemEvent3 event);
}
