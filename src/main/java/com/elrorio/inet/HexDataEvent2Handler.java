package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HexDataEvent2} events: the event calls it when dispatched to it.
 */
public interface HexDataEvent2Handler extends EventHandler {

    /**
     * Handles a {@link HexDataEvent2}.
     * @param event the event
     */
    void handleHexData(HexDataEvent2 event);
}
