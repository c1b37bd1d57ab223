/*
 * Ties a PgpKeystore to a DataSource: the constructor loads it when the source has data and
 * otherwise starts empty, and setKeystore writes a keystore out before adopting it. Changes made
 * through getKeystore stay in memory until a keystore is passed to setKeystore.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.HashMap;

import org.bouncycastle.openpgp.PGPException;

public class PgpKeystoreFile
{

    private final DataSource source;
    private PgpKeystore      keystore;

    public PgpKeystoreFile(DataSource source) throws PGPException, IOException
    {
        Assert.notNull(source);
        this.source = source;

        keystore = this.source.isAvailable() ? PgpKeystore.load(this.source)
                : new PgpKeystore(new HashMap(), new HashMap());
    }

    public PgpKeystore getKeystore()
    {
        return keystore;
    }

    /**
     * Stores first and replaces the field only when storing succeeds, so a failed write keeps the
     * previous keystore.
     */
    public void setKeystore(PgpKeystore keystore) throws IOException
    {
        Assert.notNull(keystore);

        keystore.store(source);
        this.keystore = keystore;
    }

}
