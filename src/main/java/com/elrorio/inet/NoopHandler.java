package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoopEvent2} events: the event calls it when dispatched to it.
 */
public interface NoopHandler extends EventHandler {

    /**
     * Handles a {@link NoopEvent2}.
     * @param event the event
     */
    void onNoop(NoopEvent2 event);
}
