package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Checks an account's sign-in (its new password).
 */
public interface LoginHandler extends EventHandler {

    /**
     * Called with the event holding the account's sign-in.
     */
    void onLogin(LoginEvent event);
}
