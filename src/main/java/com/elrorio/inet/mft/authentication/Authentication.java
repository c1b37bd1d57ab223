package com.elrorio.inet.mft.authentication;

/** A custom authentication: the class that a delegating authentication service hands credentials to. */
public interface Authentication {

    /** True if the login and password are valid. */
    boolean perform(String login, String password);
}
