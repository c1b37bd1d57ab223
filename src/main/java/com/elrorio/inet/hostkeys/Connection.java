package com.elrorio.inet.hostkeys;

import java.security.KeyPair;

/**
 * The user that a client connection logs in as, with the password.
 */
public interface Connection {

    String getUserName();

    /** The same as {@link #getUserName()}. */
    String getUsername();

    String getPassword();

    /**
     * The key pair to log in with by public key ({@code inet.KeyExchangeTask}), or
     * <code>null</code> (none).
     */
    default KeyPair getKeyExchange() {
        // Defaults to none; only implementations that hold a key pair override this.
        return null;
    }
}
