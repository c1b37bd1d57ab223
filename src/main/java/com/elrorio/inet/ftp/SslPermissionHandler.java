/*
 * Callback that ConnectionPermissionRequest calls on each handler it visits.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface SslPermissionHandler extends EventHandler {

    void onPermissionRequest(ConnectionPermissionRequest request);

}
