package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Callback that ServiceProvidersRequest invokes on each bound handler.
 */
public interface ServiceProvidersHandler extends EventHandler {

    void handle(ServiceProvidersRequest request);
}
