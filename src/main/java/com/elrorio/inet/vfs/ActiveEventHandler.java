/*
 * Handler that receives an ActiveEvent through its single onFileDownloadStart callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ActiveEventHandler extends EventHandler {

    void onFileDownloadStart(ActiveEvent event);
}
