package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FileEvent} events: the event calls it when dispatched to it.
 */
public interface PathHandler extends EventHandler {

    /**
     * Handles a {@link FileEvent}.
     * @param event the event
     */
    void onFileEvent(FileEvent event);
}
