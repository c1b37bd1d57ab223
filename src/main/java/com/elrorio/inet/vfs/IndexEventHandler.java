/*
 * Handler that receives an IndexEvent through its single onFileDownload callback.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface IndexEventHandler extends EventHandler {

    void onFileDownload(IndexEvent event);
}
