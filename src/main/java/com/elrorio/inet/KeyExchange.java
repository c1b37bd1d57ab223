package com.elrorio.inet;

import java.io.IOException;

/**
 * A key exchange of a client's transport.
 */
public interface KeyExchange {

    /**
     * Runs the exchange with the server.
     * @param verifyHostKey whether to check the server's signature with its host key
     * @param hostKey the host key algorithm agreed on
     * @return the shared secret, the exchange hash and the hash function
     * @throws IOException if the exchange fails
     */
    KeyExchangeResult exchange(boolean verifyHostKey, HostKeyAlgorithm hostKey) throws IOException;
}
