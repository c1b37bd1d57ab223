package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives LogUpdatedEvent and its TransferRecord through onLogUpdated, the method that event's
 * accept calls.
 */
public interface LogUpdatedListener extends EventHandler {

    void onLogUpdated(LogUpdatedEvent event);
}
