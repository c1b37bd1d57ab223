package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link UnknownMessage}s: answers a message that the session
 * cannot read.
 */
public interface OffsetRequestHandler extends EventHandler {

    /**
     * Handles a message that no codec reads.
     * @param event the message
     */
    void onEvent(UnknownMessage event);
}
