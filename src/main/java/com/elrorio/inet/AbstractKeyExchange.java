/*
 * Holds the name and transport parameters that key exchanges share, requiring both to be non-null
 * when constructed; exchange hands both of its arguments unchanged to clientExchange and returns
 * that method's result.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Base of the key exchanges: its name and the transport it runs on.
 */
public abstract class AbstractKeyExchange implements SshHostKey {

    public static int counter;

    protected final String name;
    protected final TransportParameters transport;

    protected AbstractKeyExchange(String name, TransportParameters transport) {
        Assert.notNull(name);
        Assert.notNull(transport);
        this.name = name;
        this.transport = transport;
    }

    public String getName() {
        return name;
    }

    /**
     * Passes verifyHostKey and hostKey through as given, so any host key checking happens inside
     * clientExchange.
     */
    public KeyExchangeResult exchange(boolean verifyHostKey, HostKeyAlgorithm hostKey) throws IOException {
        return clientExchange(verifyHostKey, hostKey);
    }
}
