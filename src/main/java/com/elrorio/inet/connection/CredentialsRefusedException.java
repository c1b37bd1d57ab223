/*
 * A ClientException for refused credentials that keeps the host and user name as separate fields;
 * its message joins them, so user u on host h gives u@h.
 */
package com.elrorio.inet.connection;

/**
 * The server refused the credentials of a user.
 */
public class CredentialsRefusedException extends ClientException {

    private final String host;
    private final String username;

    public CredentialsRefusedException(String host, String username) {
        super(username + "@" + host);
        this.host = host;
        this.username = username;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }
}
