/*
 * Handler contract whose one callback receives a ServicePermissionChecker event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface PortVerificationListener extends EventHandler {
    void onPortVerification(ServicePermissionChecker event);
}
