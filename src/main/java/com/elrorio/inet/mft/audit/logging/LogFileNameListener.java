/*
 * An EventHandler whose single callback, onLogFileName, receives a LogFileNameEvent.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogFileNameListener extends EventHandler {

    void onLogFileName(LogFileNameEvent event);
}
