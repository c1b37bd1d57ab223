package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose getOrCreateAccount takes GetOrCreateAccountEvent.
 */
public interface AccountCreateHandler extends EventHandler {

    void getOrCreateAccount(GetOrCreateAccountEvent event);
}
