/*
 * Supplies one fixed KeyPair to every KeyPairEvent on the sessions it is bound to.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

public class KeyPairHolder implements SessionBinder, KeyPairEventHandler {

    private final KeyPair keyPair;

    /**
     * Rejects, at construction, a pair that lacks a public or a private key.
     */
    public KeyPairHolder(KeyPair keyPair) {
        Assert.notNull(keyPair);

        this.keyPair = keyPair;
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean bindKeyPair(Session connection) {
        connection.bind(KeyPairEvent.class, this);

        return true;
    }

    public void handle(KeyPairEvent keyPairEvent) {
        keyPairEvent.setKeyPair(keyPair);
    }

}
