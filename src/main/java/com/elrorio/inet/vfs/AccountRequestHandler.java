package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Account request handler interface.
 * @see AccountRequestEvent
 */
public interface AccountRequestHandler extends EventHandler {

    void onAccountRequest(AccountRequestEvent event);

}
