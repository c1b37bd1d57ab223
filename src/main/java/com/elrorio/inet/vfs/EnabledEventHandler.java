/*
 * Handler that receives an EnabledEvent through its single onFileDownloadAbort callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface EnabledEventHandler extends EventHandler {

    void onFileDownloadAbort(EnabledEvent event);
}
