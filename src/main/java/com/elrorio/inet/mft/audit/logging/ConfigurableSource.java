/*
 * An EventHandler whose single callback receives an ErrorEvent2 log request.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ConfigurableSource extends EventHandler {

    void onLogRequest(ErrorEvent2 event);
}
