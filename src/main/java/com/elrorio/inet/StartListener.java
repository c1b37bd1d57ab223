package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link HexDataEvent} events, the request to close a handle: the
 * event calls it when dispatched to it.
 */
public interface StartListener extends EventHandler {

    void onConnect(HexDataEvent event);
}
