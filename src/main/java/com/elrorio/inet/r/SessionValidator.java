package com.elrorio.inet.r;

import java.io.IOException;

import javax.net.ssl.SSLSession;

/**
 * Checks the TLS session of the control connection (for instance the server's certificate) once.
 */
public interface SessionValidator {

    /**
     * Meant to be true once a session has been checked, so the check runs only once.
     */
    boolean isValidated();

    /**
     * @throws IOException to refuse the session
     */
    void validate(SSLSession session) throws IOException;
}
