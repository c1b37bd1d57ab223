package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ChannelWindowPacket} events: the event calls it when dispatched to it.
 */
public interface ChannelWindowEventHandler extends EventHandler {

    /**
     * Handles a {@link ChannelWindowPacket}.
     * @param event the event
     */
    void handle(ChannelWindowPacket event);
}
