package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link BinaryChannelPacket} events: the event calls it when dispatched to it.
 */
public interface ChannelDataEventHandler extends EventHandler {

    /**
     * Handles a {@link BinaryChannelPacket}.
     * @param event the event
     */
    void handle(BinaryChannelPacket event);
}
