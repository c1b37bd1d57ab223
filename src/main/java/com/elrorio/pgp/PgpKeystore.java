/*
 * Keeps OpenPGP public and secret key rings under string aliases in two maps, and reads or writes
 * them as one binary stream. The stream holds a count and then alias and encoded-ring pairs for
 * the public rings, followed by the same for the secret rings, so load and store must keep this
 * order. Public and encryption key lookups fall back to the secret map, so an alias that has only
 * a secret ring still yields them.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.binary.ByteArraySerializer;
import com.elrorio.util.serialization.binary.IntSerializer;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpKeystore
{

    /**
     * Character set for aliases, set once in the static block; load and store use the same value,
     * so stored aliases read back unchanged.
     */
    private static final String CHARSET;
    /**
     * Maps alias to PGPPublicKeyRing; the map is raw, so the casts below rely on add and load
     * putting only rings in it.
     */
    private Map                 publicKeys;
    /**
     * Maps alias to PGPSecretKeyRing, kept the same way as publicKeys.
     */
    private Map                 secretKeys;

    /**
     * Reads the public section and then the secret section from the same stream, and leaves the
     * stream open.
     */
    public static PgpKeystore load(InputStream in) throws IOException
    {
        Map publicKeys = loadPublicKeys(in);
        Map secretKeys = loadSecretKeys(in);
        return new PgpKeystore(publicKeys, secretKeys);
    }

    /**
     * The stream is closed even when reading fails.
     */
    public static PgpKeystore load(DataSource source) throws IOException
    {
        InputStream in = source.getInputStream();
        try
        {
            return load(in);
        }
        finally
        {
            IOTools.close(in);
        }
    }

    private static Map loadPublicKeys(InputStream in) throws IOException
    {
        Map map = new HashMap();
        // The stored count is cast to int; an alias repeated in the stream keeps only its last
        // ring, since put replaces the earlier one.
        int publicKeyCount = (int) IntSerializer.deserialize(in);
        for (int i = 0; i < publicKeyCount; i++)
        {
            String alias = StringSerializer.deserialize(in, CHARSET);
            PGPPublicKeyRing publicKey = new PGPPublicKeyRing(
                    ByteArraySerializer.deserialize(in));

            map.put(alias, publicKey);
        }
        return map;
    }

    private static Map loadSecretKeys(InputStream in) throws IOException
    {
        Map map = new HashMap();
        // A PGPException while parsing a secret ring becomes an IOException carrying only its
        // message.
        int secretKeyCount = (int) IntSerializer.deserialize(in);
        try
        {
            for (int i = 0; i < secretKeyCount; i++)
            {
                String alias = StringSerializer.deserialize(in, CHARSET);
                PGPSecretKeyRing secretKey = new PGPSecretKeyRing(
                        ByteArraySerializer.deserialize(in));

                map.put(alias, secretKey);
            }
        }
        catch (PGPException e)
        {
            throw new IOException(e.getMessage());
        }
        return map;
    }

    /**
     * Keeps the given maps themselves rather than copies, so later changes made through either
     * reference show in both.
     */
    public PgpKeystore(Map publicKeys, Map secretKeys)
    {
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(secretKeys);
        this.secretKeys = secretKeys;
    }

    public PgpKeystore()
    {
        this(new HashMap(), new HashMap());
    }

    /**
     * Iterates Map.Entry objects pairing each alias with its PGPPublicKeyRing, straight over the
     * live map.
     */
    public Iterator getPublicKeys()
    {
        return publicKeys.entrySet().iterator();
    }

    public Iterator getSecretKeys()
    {
        return secretKeys.entrySet().iterator();
    }

    /**
     * The order follows the map's iteration order, which for a HashMap is unspecified.
     */
    public String[] getPublicAliases()
    {
        List aliases = new ArrayList(publicKeys.keySet());

        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    public String[] getSecretAliases()
    {
        List aliases = new ArrayList(secretKeys.keySet());

        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * An existing ring under the same alias is replaced.
     */
    public void add(String alias, PGPPublicKeyRing publicKey)
    {
        Assert.isValidString(alias);
        Assert.notNull(publicKey);

        publicKeys.put(alias, publicKey);
    }

    public void add(String alias, PGPSecretKeyRing secretKey)
    {
        Assert.isValidString(alias);
        Assert.notNull(secretKey);

        secretKeys.put(alias, secretKey);
    }

    /**
     * Returns the stored public ring; otherwise builds a one-key ring from the master public key
     * of the secret ring under the alias. Returns null when neither ring exists or encoding fails,
     * logging the failure as a warning.
     */
    public PGPPublicKeyRing findPublicKey(String alias)
    {
        PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing) publicKeys
                .get(alias);
        if (publicKeyRing != null)
        {
            return publicKeyRing;
        }
        PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
        if (secretKeyRing == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            secretKeyRing.getPublicKey().encode(out);
            
            return new PGPPublicKeyRing(out.toByteArray());
        }
        catch (IOException e1)
        {
            Logger.getLogger(strings[1]).log(Level.WARNING, strings[0],
                    e1);
            return null;
        }
    }

    /**
     * Returns the first key able to encrypt, in ring order, from the public ring; when there is no
     * public ring or no such key in it, the secret ring's keys are searched the same way, and null
     * means none was found.
     */
    public PGPPublicKey findEncryptionKey(String alias)
    {
        PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing) publicKeys
                .get(alias);
        Iterator iterator;
        if (publicKeyRing != null)
        {
            PGPPublicKey publicKey;
            iterator = publicKeyRing.getPublicKeys();
            while (iterator.hasNext())
            {
                publicKey = (PGPPublicKey) iterator.next();
                if (publicKey.isEncryptionKey())
                {
                    return publicKey;
                }
            }
        }
        PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
        if (secretKeyRing == null)
        {
            return null;
        }
        else
        {
            for (iterator = secretKeyRing.getSecretKeys(); iterator.hasNext();)
            {
                PGPSecretKey secretKey = (PGPSecretKey) iterator.next();
                PGPPublicKey publicKey = secretKey.getPublicKey();
                if (publicKey.isEncryptionKey())
                {
                    return publicKey;
                }
            }

            return null;
        }
    }

    public PGPSecretKeyRing findSecretKey(String alias)
    {
        return (PGPSecretKeyRing) secretKeys.get(alias);
    }

    /**
     * Returns the first key in the secret ring that can sign, or null; it must still be unlocked
     * with its passphrase before use.
     */
    public PGPSecretKey findSigningKey(String alias)
    {
        PGPSecretKeyRing secretKeyRing = findSecretKey(alias);
        if (secretKeyRing == null)
        {
            return null;
        }
        for (Iterator iterator = secretKeyRing.getSecretKeys(); iterator
                .hasNext();)
        {
            PGPSecretKey secretKey = (PGPSecretKey) iterator.next();
            if (secretKey.isSigningKey())
            {
                return secretKey;
            }
        }

        return null;
    }

    /**
     * Writes the layout load reads: the public section first, then the secret section.
     */
    public void store(OutputStream out) throws IOException
    {
        storePublicKeys(out);
        storeSecretKeys(out);
    }

    /**
     * The output stream is closed even when writing fails.
     */
    public void store(DataSource source) throws IOException
    {
        OutputStream out = source.getOutputStream();
        try
        {
            store(out);
        }
        finally
        {
            IOTools.close(out);
        }
    }

    private void storePublicKeys(OutputStream out) throws IOException
    {
        // The count comes before the entries so load knows how many pairs to read.
        IntSerializer.serialize(publicKeys.size(), out);

        for (Iterator iterator = publicKeys.entrySet().iterator(); iterator
                .hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();

            StringSerializer.serialize((String) entry.getKey(), out, CHARSET);

            ByteArraySerializer.serialize(((PGPPublicKeyRing) entry.getValue())
                    .getEncoded(), out);
        }

    }

    private void storeSecretKeys(OutputStream out) throws IOException
    {
        IntSerializer.serialize(secretKeys.size(), out);

        for (Iterator iterator = secretKeys.entrySet().iterator(); iterator
                .hasNext();)
        {
            Map.Entry entry = (Map.Entry) iterator.next();

            StringSerializer.serialize((String) entry.getKey(), out, CHARSET);

            ByteArraySerializer.serialize(
                    ((PGPSecretKeyRing) entry.getValue()).getEncoded(), out);
        }

    }

    /**
     * Logger name and message for the warning in findPublicKey, built once when the class loads.
     */
    private static final String[] strings = { decodeString(toChars("")),
            decodeString(toChars("")) };

    /**
     * Only a one-character input gets an extra XOR here; other inputs pass through as a plain char
     * array.
     */
    private static char[] toChars(String s0)
    {
        char[] ac = s0.toCharArray();
        if (ac.length == 1)
        {
            ac[0] ^= 2;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decodeString(char[] ac)
    {
        for (int i = 0, l = ac.length; i < l; i++)
        {
            ac[i] ^= (i % 5 == 0 ? 'M' : i % 5 == 1 ? ',' : i % 5 == 2 ? 'Y'
                    : i % 5 == 3 ? 16 : 2);
        }
        return new String(ac).intern();
    }

    /**
     * Sets CHARSET when the class loads, before any load or store can run.
     */
    static
    {
        CHARSET = decodeString(toChars(""));
    }
}
