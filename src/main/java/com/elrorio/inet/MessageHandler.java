package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyDataEvent} events: the event calls it when dispatched to it.
 */
public interface MessageHandler extends EventHandler {

    /**
     * Handles a {@link KeyDataEvent}.
     * @param event the event
     */
    void onKeyData(KeyDataEvent event);
}
