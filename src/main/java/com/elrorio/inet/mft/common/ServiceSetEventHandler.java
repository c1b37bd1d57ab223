package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for ServiceSetEvent, called through its onServiceSetEvent method.
 */
public interface ServiceSetEventHandler extends EventHandler {

    void onServiceSetEvent(ServiceSetEvent event);
}
