package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ResponseFuture} events: the event calls it when dispatched to it.
 */
public interface ResponseFutureHandler extends EventHandler {

    /**
     * Handles a {@link ResponseFuture}.
     * @param event the event
     */
    void onResponseFuture(ResponseFuture event);
}
