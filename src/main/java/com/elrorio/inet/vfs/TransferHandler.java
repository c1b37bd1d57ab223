/*
 * Event handler interface with one callback receiving a FileRenameRequest.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface TransferHandler extends EventHandler {

    void handle(FileRenameRequest fileRenameRequest);
}
