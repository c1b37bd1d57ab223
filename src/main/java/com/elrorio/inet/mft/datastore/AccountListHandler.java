package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose listAccounts takes AccountListEvent.
 */
public interface AccountListHandler extends EventHandler {

    void listAccounts(AccountListEvent event);
}
