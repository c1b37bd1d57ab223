package com.elrorio.inet;

import java.io.IOException;
import java.security.KeyPair;

/**
 * A key exchange as the algorithm registry makes it, for either end of a transport.
 */
public interface SshHostKey extends KeyExchange {

    /**
     * Runs the exchange as the client. serverExchange runs it as the server, given the host key
     * pair.
     */
    KeyExchangeResult clientExchange(boolean verifyHostKey, KeyOperations keyOperations) throws IOException;

    KeyExchangeResult serverExchange(KeyPair hostKeyPair, KeyOperations keyOperations) throws IOException;
}
