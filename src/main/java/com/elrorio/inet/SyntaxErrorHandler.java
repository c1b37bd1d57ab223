package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NamedValueEvent2} events: the event calls it when dispatched to it.
 */
public interface SyntaxErrorHandler extends EventHandler {

    /**
     * Handles a {@link NamedValueEvent2}.
     * @param event the event
     */
    void onSyntaxError(NamedValueEvent2 event);
}
