package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * File event handler interface
 * @see OffsetEvent
 */
public interface FileEventHandler extends EventHandler {

    void onFileEvent(OffsetEvent event);

}
