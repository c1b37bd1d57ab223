/*
 * Event through which a handler supplies the certificate, public key, key pair and PGP keystores.
 * A caller runs dispatch, a bound handler calls setKeystores, and the caller reads the four
 * getters from the returned event.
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

public class KeystoreEvent extends Event
{
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;

    public KeystoreEvent(EventContext context)
    {
        super(context);
    }

    /**
     * The getters return null until a handler has called setKeystores.
     */
    public CertificateMap getCertificateMap()
    {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap()
    {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap()
    {
        return keyPairMap;
    }

    public PgpKeystore getPgpKeystore()
    {
        return pgpKeystore;
    }

    /**
     * Each argument is checked by Assert.notNull before it is stored. setHandled comes last, so
     * the event is marked handled only after all four keystores are assigned.
     */
    public void setKeystores(CertificateMap certificateMap, PublicKeyMap publicKeyMap,
                             KeyPairMap keyPairMap, PgpKeystore pgpKeystore)
    {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;

        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;

        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;

        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;

        setHandled();
    }

    /**
     * assertHandled runs after the handlers, so dispatch expects some handler to have called
     * setKeystores.
     */
    public KeystoreEvent dispatch()
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Handlers must implement StatusEventHandler, or this cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((StatusEventHandler) handler).handleStatus(this);
    }
}
