package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link StringParameterEvent} events: the event calls it when dispatched to it.
 */
public interface PassHandler extends EventHandler {

    /**
     * Handles a {@link StringParameterEvent}.
     * @param event the event
     */
    void onPass(StringParameterEvent event);
}
