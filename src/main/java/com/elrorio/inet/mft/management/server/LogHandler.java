package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LogHandler extends EventHandler {

    public void handle(DeleteServiceDescriptorEvent event);

}
