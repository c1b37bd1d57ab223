package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Receives GroupDeletedEvent through logGroupDeleted, the method that event's accept calls.
 */
public interface GroupDeletedHandler extends EventHandler {

    void logGroupDeleted(GroupDeletedEvent event);
}
