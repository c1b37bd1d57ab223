package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link SaveTemplateEvent} events.
 *
 */
public interface SessionEventHandler extends EventHandler {
    void handleEvent(SaveTemplateEvent event);
}
