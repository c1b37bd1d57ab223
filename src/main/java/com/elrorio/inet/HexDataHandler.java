package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HexDataMessage} events: the event calls it when dispatched to it.
 */
public interface HexDataHandler extends EventHandler {

    /**
     * Handles a {@link HexDataMessage}.
     * @param event the event
     */
    void onHexData(HexDataMessage event);
}
