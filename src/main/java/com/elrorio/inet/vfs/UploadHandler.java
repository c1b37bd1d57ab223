/*
 * Event handler interface with one callback, handle4, receiving a FileReadRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface UploadHandler extends EventHandler {

    void handle4(FileReadRequest fileReadRequest);
}
