/*
 * Event handler interface with one callback, handle6, receiving a FileWriteRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DeleteHandler extends EventHandler {

    void handle6(FileWriteRequest fileWriteRequest);
}
