/*
 * Handler that receives a FlagEvent through its single onFileDelete callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FlagEventHandler extends EventHandler {

    void onFileDelete(FlagEvent event);
}
