package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FileOperationEvent} events: the event calls it when dispatched to it.
 */
public interface AuthenticationHandler extends EventHandler {

    /**
     * Handles a {@link FileOperationEvent}.
     * @param event the event
     */
    void onFileOperation(FileOperationEvent event);
}
