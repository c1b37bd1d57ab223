package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose deleteAccount takes AccountDeleteEvent.
 */
public interface AccountDeleteHandler extends EventHandler {

    void deleteAccount(AccountDeleteEvent event);
}
