package com.elrorio.inet;

/**
 * Key exchange algorithm of the transport: once the algorithms are agreed, it takes part in the
 * session's key exchange.
 */
public interface KeyExchangeFactory
{
    /**
     * Starts the key exchange on the session.
     *
     * @param session session
     */
    void start(Session session);
}
