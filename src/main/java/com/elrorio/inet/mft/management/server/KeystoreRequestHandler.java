/*
 * Callback contract through which KeystoreRequestEvent reaches its bound handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface KeystoreRequestHandler extends EventHandler {

    public void onKeystoreRequest(KeystoreRequestEvent event);

}
