package com.elrorio.inet.mft.subsystems.authentication;

/** The login or the password is wrong. */
public class InvalidCredentialsException extends AuthenticationException {

    /**
     * Carries no message, so the type alone signals the failure.
     */
    public InvalidCredentialsException() {
    }
}
