package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Group request event handler interface
 * @see GroupRequestEvent
 */
public interface GroupRequestHandler extends EventHandler {

    void onGroupRequest(GroupRequestEvent event);

}
