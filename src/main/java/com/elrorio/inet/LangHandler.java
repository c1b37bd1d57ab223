package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LangCommand} events (a client that asks for a language): the event calls it when dispatched to it.
 */
public interface LangHandler extends EventHandler {

    /**
     * Handles a {@link LangCommand}.
     * @param event the event
     */
    void onLang(LangCommand event);
}
