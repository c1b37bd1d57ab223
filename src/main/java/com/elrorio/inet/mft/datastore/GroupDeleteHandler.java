package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose deleteGroup takes GroupDeleteEvent.
 */
public interface GroupDeleteHandler extends EventHandler {

    void deleteGroup(GroupDeleteEvent event);
}
