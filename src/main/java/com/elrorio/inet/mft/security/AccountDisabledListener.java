/*
 * An event handler that is told of an AccountDisabledEvent through onAccountDisabled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledListener extends EventHandler {

    void onAccountDisabled(AccountDisabledEvent event);
}
