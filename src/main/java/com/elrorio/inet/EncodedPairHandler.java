package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyValueCommand} events: the event calls it when dispatched to it.
 */
public interface EncodedPairHandler extends EventHandler {

    /**
     * Handles a {@link KeyValueCommand}.
     * @param event the event
     */
    void handle(KeyValueCommand event);
}
