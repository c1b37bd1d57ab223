/*
 * An EventHandler whose single callback, appendEntry, receives a LogEntryEvent.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogEntryListener extends EventHandler {

    void appendEntry(LogEntryEvent event);
}
