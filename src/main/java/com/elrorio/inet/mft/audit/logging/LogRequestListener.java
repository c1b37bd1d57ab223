/*
 * An EventHandler called with LogEntryNotifyEvent, the event that hands loggers a record.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogRequestListener extends EventHandler {

    void onLogEntryNotify(LogEntryNotifyEvent event);
}
