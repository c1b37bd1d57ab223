/*
 * Event that carries four key stores to each bound KeystoreRequestHandler: certificates, public
 * keys, key pairs and a PGP keystore. Handlers read the stores through the getters. dispatch only
 * walks the handlers and, unlike ServiceRequestEvent2, does not require any handler to mark the
 * event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreRequestEvent
extends Event {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeystore;

    public KeystoreRequestEvent(EventContext eventContext, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
        super(eventContext);
        // Each store is asserted non-null before it is assigned, so handlers can use every getter
        // without null checks.
        Assert.notNull(certificateMap);
        this.certificates = certificateMap;
        Assert.notNull(publicKeyMap);
        this.publicKeys = publicKeyMap;
        Assert.notNull(keyPairMap);
        this.keyPairs = keyPairMap;
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    public CertificateMap getCertificates() {
        return this.certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return this.publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return this.keyPairs;
    }

    public PgpKeystore getPgpKeystore() {
        return this.pgpKeystore;
    }

    public void dispatch() {
        this.iterateHandlers();
    }

    /**
     * Every handler iterated must implement KeystoreRequestHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeystoreRequestHandler)eventHandler).onKeystoreRequest(this);
    }
}
