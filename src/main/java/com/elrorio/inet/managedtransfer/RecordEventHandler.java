package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 *  Interface that handles raw {@link PasswordCheckEvent} events.
 *
 */
public interface RecordEventHandler extends EventHandler {
    void handleEvent(PasswordCheckEvent event);
}
