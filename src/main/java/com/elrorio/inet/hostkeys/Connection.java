package com.elrorio.inet.hostkeys;

/**
 * The user that a client connection logs in as, with the password.
 */
public interface Connection {

    String getUserName();

    /** The same as {@link #getUserName()}. */
    String getUsername();

    String getPassword();
}
