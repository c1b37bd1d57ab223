package com.elrorio.inet.vfs;

/**
 * A rejected login: the reason a login event failed.
 */
public class AuthenticationException2 extends Exception {

    /**
     * A checked exception: every caller must catch or declare it.
     */
    public AuthenticationException2() {
        super();
    }

    public AuthenticationException2(String message) {
        super(message);
    }

    public AuthenticationException2(String message, Throwable cause) {
        super(message, cause);
    }
}
