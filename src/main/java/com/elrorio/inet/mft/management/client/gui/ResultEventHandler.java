/*
 * Event handler contract for receiving AccountLookupEvent results via handleResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler
        extends EventHandler {

    void handleResult(AccountLookupEvent event);
}
