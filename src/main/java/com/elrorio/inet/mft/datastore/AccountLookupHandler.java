package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose lookupAccount takes AccountLookupEvent.
 */
public interface AccountLookupHandler extends EventHandler {

    void lookupAccount(AccountLookupEvent event);
}
