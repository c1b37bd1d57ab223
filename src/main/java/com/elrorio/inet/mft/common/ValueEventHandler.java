package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for ValueEvent, called through its onValueEvent method.
 */
public interface ValueEventHandler extends EventHandler {

    void onValueEvent(ValueEvent event);
}
