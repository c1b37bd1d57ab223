package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Filesystem request event handler interface
 * @see FileSystemRequestEvent
 */
public interface FileSystemRequestHandler extends EventHandler {

    void onFileSystemRequest(FileSystemRequestEvent event);

}
