package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose updateAccount takes AccountUpdateEvent.
 */
public interface AccountUpdateHandler extends EventHandler {

    void updateAccount(AccountUpdateEvent event);
}
