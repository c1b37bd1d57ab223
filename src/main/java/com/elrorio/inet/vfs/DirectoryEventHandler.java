package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Directory event handler interface
 * @see DispatchEvent
 */
public interface DirectoryEventHandler extends EventHandler {

    void onDirectoryEvent(DispatchEvent event);

}
