package com.elrorio.inet.managedtransfer;

/**
 * A service of a domain under the name that the security rules' handlers use: every
 * {@link Startable} is one.
 */
public interface SecurityService {
}
