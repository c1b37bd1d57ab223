/*
 * Handler that receives a FlaggedEvent through its single onDirectoryCreate callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FlaggedEventHandler extends EventHandler {

    void onDirectoryCreate(FlaggedEvent event);
}
