/*
 * An event handler that is told of an IPBlockedEvent through onIPBlocked.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedListener extends EventHandler {

    void onIPBlocked(IPBlockedEvent event);
}
