package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link UpperCaseParameterEvent} events: the event calls it when dispatched to it.
 */
public interface ProtocolEventHandler extends EventHandler {

    /**
     * Handles a {@link UpperCaseParameterEvent}.
     * @param event the event
     */
    void onStat(UpperCaseParameterEvent event);
}
