package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose listGroups takes GroupListEvent.
 */
public interface GroupListHandler extends EventHandler {

    void listGroups(GroupListEvent event);
}
