package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link NoParamsNotice} events: the event calls it when dispatched to it.
 */
public interface NoParamsNoticeHandler extends EventHandler {

    /**
     * Handles a {@link NoParamsNotice}.
     * @param event the event
     */
    void handleNoParamsNotice(NoParamsNotice event);
}
