package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoActionEvent} events: the event calls it when dispatched to it.
 */
public interface NoActionHandler extends EventHandler {

    /**
     * Handles a {@link NoActionEvent}.
     * @param event the event
     */
    void onNoAction(NoActionEvent event);
}
