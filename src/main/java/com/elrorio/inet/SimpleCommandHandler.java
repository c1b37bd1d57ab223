package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleCommand2} events: the event calls it when dispatched to it.
 */
public interface SimpleCommandHandler extends EventHandler {

    /**
     * Handles a {@link SimpleCommand2}.
     * @param event the event
     */
    void onHelp(SimpleCommand2 event);
}
