package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link UserEvent} events: the event calls it when dispatched to it.
 */
public interface UserHandler extends EventHandler {

    /**
     * Handles a {@link UserEvent}.
     * @param event the event
     */
    void onUser(UserEvent event);
}
