/*
 * Handler contract for GroupUpdatedEvent, reached through that event's accept method.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupUpdatedHandler extends EventHandler {

    void logGroupUpdated(GroupUpdatedEvent event);
}
