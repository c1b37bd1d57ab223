package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Receives FailoverSynchronizationEvent through handle, the method that event's accept calls.
 */
public interface FailoverSynchronizationHandler extends EventHandler {

    void handle(FailoverSynchronizationEvent event);
}
