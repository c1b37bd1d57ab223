/*
 * Handler that receives a ReadyEvent through its single onFileUploadAbort callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ReadyEventHandler extends EventHandler {

    void onFileUploadAbort(ReadyEvent event);
}
