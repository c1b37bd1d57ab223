package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ChainableEvent} events: the event calls it when dispatched to it.
 */
public interface ManagerEventReceiver extends EventHandler {

    /**
     * Handles a {@link ChainableEvent}.
     * @param event the event
     */
    void onChainableEvent(ChainableEvent event);
}
