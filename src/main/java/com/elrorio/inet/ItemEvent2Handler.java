package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ItemEvent2} events: the event calls it when dispatched to it.
 */
public interface ItemEvent2Handler extends EventHandler {

    /**
     * Handles an {@link ItemEvent2}.
     * @param event the event
     */
    void onCommandReceived(ItemEvent2 event);
}
