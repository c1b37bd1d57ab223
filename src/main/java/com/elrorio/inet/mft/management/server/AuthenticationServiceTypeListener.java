/*
 * Handler contract whose one callback receives an AuthenticationServiceTypeLoader event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AuthenticationServiceTypeListener extends EventHandler {
    void onServiceTypeLoad(AuthenticationServiceTypeLoader event);
}
