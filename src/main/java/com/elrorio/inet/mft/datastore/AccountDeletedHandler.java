package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose onAccountDeleted takes AccountDeletedEvent.
 */
public interface AccountDeletedHandler extends EventHandler {

    void onAccountDeleted(AccountDeletedEvent event);
}
