package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link CredentialCheckEvent} events.
 *
 */
public interface TransferEventHandler extends EventHandler {
    void handleEvent(CredentialCheckEvent event);
}
