package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link SimpleNoticeEvent} events: the event calls it when dispatched to it.
 */
public interface SimpleNoticeHandler extends EventHandler {

    /**
     * Handles a {@link SimpleNoticeEvent}.
     * @param event the event
     */
    void onSimpleNotice(SimpleNoticeEvent event);
}
