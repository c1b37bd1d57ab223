/*
 * Callback that PermissionCheckRequest invokes on each bound handler.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface PermissionCheckHandler extends EventHandler {

    void handle(PermissionCheckRequest request);
}
