/*
 * A checked exception signalling failed authentication, with four constructors that mirror those
 * of Exception.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public class AuthenticationException extends Exception {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
