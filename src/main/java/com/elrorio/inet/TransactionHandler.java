package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link EncodedMessage} events: the event calls it when dispatched to it.
 */
public interface TransactionHandler extends EventHandler {

    /**
     * Handles a {@link EncodedMessage}.
     * @param event the event
     */
    void handleCreateDirectory(EncodedMessage event);
}
