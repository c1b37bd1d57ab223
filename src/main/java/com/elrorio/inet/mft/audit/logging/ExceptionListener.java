/*
 * An EventHandler whose single callback, removeLog, receives an ExceptionRequest.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ExceptionListener extends EventHandler {

    void removeLog(ExceptionRequest event);
}
