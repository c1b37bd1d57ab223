/*
 * Handler that receives a SizeLimitEvent through its single recordTransfer callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SizeEventHandler extends EventHandler {

    void recordTransfer(SizeLimitEvent event);
}
