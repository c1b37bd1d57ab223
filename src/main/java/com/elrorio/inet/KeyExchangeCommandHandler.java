package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link KeyExchangeCommand} events: the event calls it when dispatched to it.
 */
public interface KeyExchangeCommandHandler extends EventHandler {

    /**
     * Handles a {@link KeyExchangeCommand}.
     * @param event the event
     */
    void onKeyExchangeCommand(KeyExchangeCommand event);
}
