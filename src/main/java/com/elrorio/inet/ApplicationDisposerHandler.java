package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ApplicationDisposer} events: the event calls it when dispatched to it.
 */
public interface ApplicationDisposerHandler extends EventHandler {

    /**
     * Handles a {@link ApplicationDisposer}.
     * @param event the event
     */
    void handle(ApplicationDisposer event);
}
