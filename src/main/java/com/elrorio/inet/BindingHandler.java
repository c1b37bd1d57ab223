package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link PasswordReader} events: the event calls it when dispatched to it.
 */
public interface BindingHandler extends EventHandler {

    /**
     * Handles a {@link PasswordReader}.
     * @param event the event
     */
    void handle(PasswordReader event);
}
