package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link CommandEvent}, {@link CommandEvent2} events: the event calls it when dispatched to it.
 */
public interface CommandEventHandler extends EventHandler {

    /**
     * Handles a {@link CommandEvent}.
     * @param event the event
     */
    void handle(CommandEvent event);

    /**
     * Handles a {@link CommandEvent2}; a handler that binds only {@link CommandEvent} leaves it.
     * @param event the event
     */
    default void handle(CommandEvent2 event) {
    }
}
