package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Connection event handler interface.
 * @see PositionEvent
 */
public interface ConnectionEventHandler extends EventHandler {

    void onConnectionEvent(PositionEvent event);

}
