/*
 * Callback contract through which DeleteServiceDescriptorEvent reaches its bound handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DeleteServiceDescriptorHandler extends EventHandler {

    public void handle(DeleteServiceDescriptorEvent event);

}
