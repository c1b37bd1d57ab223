package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * A domain's service panel, asked whether a service may be changed.
 */
public interface DomainListener extends EventHandler {

    /**
     * Handlers answer through the request object itself, since this method returns nothing.
     */
    void onPermissionRequest(ServicePermissionRequest request);
}
