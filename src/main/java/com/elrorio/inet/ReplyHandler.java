package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ReplyEvent} events: the event calls it when dispatched to it.
 */
public interface ReplyHandler extends EventHandler {

    /**
     * Handles a {@link ReplyEvent}.
     * @param event the event
     */
    void onReply(ReplyEvent event);
}
