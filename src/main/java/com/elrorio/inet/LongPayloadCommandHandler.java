package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LongPayloadCommand} events: the event calls it when dispatched to it.
 */
public interface LongPayloadCommandHandler extends EventHandler {

    /**
     * Handles a {@link LongPayloadCommand}.
     * @param event the event
     */
    void onLongPayloadCommand(LongPayloadCommand event);
}
