package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface whose onAccountUpdated takes AccountUpdatedEvent.
 */
public interface AccountUpdatedHandler extends EventHandler {

    void onAccountUpdated(AccountUpdatedEvent event);
}
