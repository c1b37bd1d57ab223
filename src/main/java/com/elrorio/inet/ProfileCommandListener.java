package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ProfileCommand} events: the event calls it when dispatched to it.
 */
public interface ProfileCommandListener extends EventHandler {

    /**
     * Handles a {@link ProfileCommand}.
     * @param event the event
     */
    void handle(ProfileCommand event);
}
