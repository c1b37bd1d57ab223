package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassPermissionRequestHandler extends EventHandler {

    void handleClassPermissionRequest(ClassPermissionRequest request);
}
