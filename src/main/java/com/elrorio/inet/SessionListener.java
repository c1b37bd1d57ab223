package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SequenceAssignEvent} events: the event calls it when dispatched to it.
 */
public interface SessionListener extends EventHandler {

    /**
     * Handles a {@link SequenceAssignEvent}.
     * @param event the event
     */
    void handleSequenceAssign(SequenceAssignEvent event);
}
