package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FileEntryCommand} events: the event calls it when dispatched to it.
 */
public interface FileEntryHandler extends EventHandler {

    /**
     * Handles a {@link FileEntryCommand}.
     * @param event the event
     */
    void onFileEntryCommand(FileEntryCommand event);
}
