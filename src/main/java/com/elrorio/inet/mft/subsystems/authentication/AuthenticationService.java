/*
 * A single method that returns normally on success and otherwise throws AuthenticationException.
 */
package com.elrorio.inet.mft.subsystems.authentication;

public interface AuthenticationService {
    void authenticate(Credentials credentials) throws AuthenticationException;
}
