package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Told of a key pair that was generated.
 */
public interface KeyPairGenerationHandler extends EventHandler {

    /**
     * Called with the event of a key pair just generated.
     */
    void handle(KeyPairGenerationEvent event);
}
