package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NotifyEvent} events: the event calls it when dispatched to it.
 */
public interface NotifyHandler extends EventHandler {

    /**
     * Handles a {@link NotifyEvent}.
     * @param event the event
     */
    void onUserLogout(NotifyEvent event);
}
