package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ExchangeEvent} events: the event calls it when dispatched to it.
 */
public interface ExchangeEventHandler extends EventHandler {

    /**
     * Handles a {@link ExchangeEvent}.
     * @param event the event
     */
    void onExchange(ExchangeEvent event);
}
