package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link AuthenticationEvent}: checks a user's public key and, if it accepts it, sets
 * the user's account, group and file system on the event.
 */
public interface Authenticator extends EventHandler
{
    /**
     * Leaving the event unhandled means this service neither accepts nor refuses the key.
     */
    void handleAuthentication(AuthenticationEvent event);
}
