package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleCommand3} events: the event calls it when dispatched to it.
 */
public interface RequestHandler6 extends EventHandler {

    /**
     * Handles a {@link SimpleCommand3}.
     * @param event the event
     */
    void handle(SimpleCommand3 event);
}
