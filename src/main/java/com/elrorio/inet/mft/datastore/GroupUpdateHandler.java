/*
 * Event handler contract whose one method receives GroupUpdateEvent instances.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

public interface GroupUpdateHandler extends EventHandler {

    void updateGroup(GroupUpdateEvent event);
}
