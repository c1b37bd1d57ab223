package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for KeyPairEvent, called through its onKeyPairEvent method.
 */
public interface KeyPairEventHandler extends EventHandler {

    void onKeyPairEvent(KeyPairEvent event);
}
