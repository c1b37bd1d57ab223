package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LangCommand} events: the event calls it when dispatched to it.
 */
public interface LangCommandHandler extends EventHandler {

    /**
     * Handles a {@link LangCommand}.
     * @param event the event
     */
    void onLang(LangCommand event);
}
