/*
 * Declares the callback that ConfigChangeEvent calls on each handler bound to it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ConfigChangeEvent}. */
public interface ConfigChangeHandler extends EventHandler {

    void onConfigChange(ConfigChangeEvent event);
}
