package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link AccountRequest} events.
 *
 */
public interface ReportEventHandler extends EventHandler {
    void handleEvent(AccountRequest request);
}
