/*
 * Declares the one callback that a handler of LogServiceClassesEvent must implement.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link LogServiceClassesEvent}. */
public interface LogServiceClassesHandler extends EventHandler {

    void addLogServiceClass(LogServiceClassesEvent event);
}
