package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResultEvent} events: the event calls it when dispatched to it.
 */
public interface ResultEventHandler extends EventHandler {

    /**
     * Handles a {@link ResultEvent}.
     * @param event the event
     */
    void handlePasswordChange(ResultEvent event);
}
