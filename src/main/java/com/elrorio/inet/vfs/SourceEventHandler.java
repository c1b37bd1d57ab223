/*
 * Handler that receives a SourceEvent through its single onDirectoryChange callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SourceEventHandler extends EventHandler {

    void onDirectoryChange(SourceEvent event);
}
