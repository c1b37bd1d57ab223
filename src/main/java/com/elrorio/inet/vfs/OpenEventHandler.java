/*
 * Handler that receives an OpenEvent through its single onFileUploadStart callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface OpenEventHandler extends EventHandler {

    void onFileUploadStart(OpenEvent event);
}
