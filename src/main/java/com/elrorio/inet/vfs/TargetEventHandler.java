/*
 * Handler that receives a TargetEvent2 through its single onFileRename callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface TargetEventHandler extends EventHandler {

    void onFileRename(TargetEvent2 event);
}
