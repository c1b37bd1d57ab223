/*
 * Receives ActionExecutedEvent through logActionExecuted, the method that the event's accept
 * calls.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ActionExecutedListener extends EventHandler {

    void logActionExecuted(ActionExecutedEvent event);
}
