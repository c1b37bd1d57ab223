package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceClassesHandler extends EventHandler {

    void onRegisterType(ServiceClassesEvent serviceClassesEvent);

}
