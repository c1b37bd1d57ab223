package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Internal file event listener
 */
public interface FileEventListener extends EventHandler {

    /**
     * @param event the event.
     */
    void onEvent(PositionEvent2 event);
}
