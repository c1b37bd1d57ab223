/*
 * A single-method callback; implementers receive the KeystoreEvent through handleStatus.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link KeystoreEvent}. */
public interface StatusEventHandler extends EventHandler {

    void handleStatus(KeystoreEvent event);
}
