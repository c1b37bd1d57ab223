package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections: a listening connector waits for the next peer, a client connector connects.
 */
public interface Connector {

    /**
     * A listening connector blocks here until the next peer connects; each call gives a new
     * connection.
     */
    Connection openConnection() throws IOException;

    /**
     * The local (listening) or remote address this connector works on.
     */
    String getAddress();

    void close();
}
