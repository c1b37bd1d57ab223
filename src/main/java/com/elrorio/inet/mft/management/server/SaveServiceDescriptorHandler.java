package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface SaveServiceDescriptorHandler
extends EventHandler {

    /**
     * Must call setHandled or setError, or the firing side gets a ServiceError.
     */
    public void onServiceState(SaveServiceDescriptorEvent event);
}
