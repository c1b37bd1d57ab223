/*
 * Handler contract whose one callback receives an AccountTransferQuotasEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventListener extends EventHandler {
    void onServiceEvent(AccountTransferQuotasEvent event);
}
