/*
 * An event handler that is told of an IPAccessRulesUpdatedEvent through its one method.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesUpdatedListener extends EventHandler {

    void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event);
}
