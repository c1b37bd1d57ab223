package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStateEventHandler2
extends EventHandler {

    public void onServiceState(SaveServiceDescriptorEvent event);
}
