package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ChannelDataEvent} events: the event calls it when dispatched to it.
 */
public interface ChannelDataHandler extends EventHandler {

    /**
     * Handles a {@link ChannelDataEvent}.
     * @param event the event
     */
    void onChannelData(ChannelDataEvent event);
}
