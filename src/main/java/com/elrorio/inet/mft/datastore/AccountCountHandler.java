package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose countAccounts takes AccountCountEvent.
 */
public interface AccountCountHandler extends EventHandler {

    void countAccounts(AccountCountEvent event);
}
