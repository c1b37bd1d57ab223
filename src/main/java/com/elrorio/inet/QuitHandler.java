package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ParameterlessEvent} events: the event calls it when dispatched to it.
 */
public interface QuitHandler extends EventHandler {

    /**
     * Handles a {@link ParameterlessEvent}.
     * @param event the event
     */
    void onQuit(ParameterlessEvent event);
}
