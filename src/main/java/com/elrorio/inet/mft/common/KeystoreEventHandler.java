package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for KeystoreEvent, called through its onKeystoreEvent method.
 */
public interface KeystoreEventHandler extends EventHandler {

    void onKeystoreEvent(KeystoreEvent event);
}
