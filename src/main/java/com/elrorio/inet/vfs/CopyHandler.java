/*
 * Event handler interface with one callback receiving a FileSystemEvent.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface CopyHandler extends EventHandler {

    void handle(FileSystemEvent fileSystemEvent);
}
