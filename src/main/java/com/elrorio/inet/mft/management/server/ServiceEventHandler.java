package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {
    
    public void onEvent(ServiceRequestEvent event);

    void handleServiceEvent(ServiceEvent serviceEvent);
}
