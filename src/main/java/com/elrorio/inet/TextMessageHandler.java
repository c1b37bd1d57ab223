package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link TextMessage} events: the event calls it when dispatched to it.
 */
public interface TextMessageHandler extends EventHandler {

    /**
     * Handles a {@link TextMessage}.
     * @param event the event
     */
    void onTextMessage(TextMessage event);
}
