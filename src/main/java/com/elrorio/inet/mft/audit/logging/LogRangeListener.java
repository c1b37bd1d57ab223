/*
 * An EventHandler whose single callback, onLogRange, receives a LogRangeEvent.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogRangeListener extends EventHandler {

    void onLogRange(LogRangeEvent event);
}
