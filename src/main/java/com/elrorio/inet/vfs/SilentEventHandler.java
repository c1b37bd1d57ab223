/*
 * Handler that receives a SilentEvent through its single onSilentEvent callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SilentEventHandler extends EventHandler {

    void onSilentEvent(SilentEvent event);
}
