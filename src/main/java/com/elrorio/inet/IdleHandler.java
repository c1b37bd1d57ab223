package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ErrorEvent2} events (a session that stayed idle too long): the event calls it when dispatched to it.
 */
public interface IdleHandler extends EventHandler {

    /**
     * Handles a {@link ErrorEvent2}.
     * @param event the event
     */
    void onIdle(ErrorEvent2 event);
}
