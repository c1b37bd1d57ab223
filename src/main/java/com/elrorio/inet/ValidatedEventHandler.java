package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ValidatedStringEvent} events: the event calls it when dispatched to it.
 */
public interface ValidatedEventHandler extends EventHandler {

    /**
     * Handles a {@link ValidatedStringEvent}.
     * @param event the event
     */
    void handleValidatedString(ValidatedStringEvent event);
}
