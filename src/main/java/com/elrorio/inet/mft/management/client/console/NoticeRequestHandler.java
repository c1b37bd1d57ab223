package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoticeRequest} events: the event calls it when dispatched to it.
 */
public interface NoticeRequestHandler extends EventHandler {

    /**
     * Handles a {@link NoticeRequest}.
     * @param event the event
     */
    void handle(NoticeRequest event);
}
