package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface RemoveTemplateHandler extends EventHandler {

    void handle(RemoveTemplateEvent event);
}
