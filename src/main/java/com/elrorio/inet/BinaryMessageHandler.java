package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BinaryMessage} events: the event calls it when dispatched to it.
 */
public interface BinaryMessageHandler extends EventHandler {

    /**
     * Handles a {@link BinaryMessage}.
     * @param event the event
     */
    void onBinaryMessage(BinaryMessage event);
}
