/*
 * An EventHandler whose single callback, readEntries, receives a LogRequestEvent.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogEventHandler extends EventHandler {

    void readEntries(LogRequestEvent event);
}
