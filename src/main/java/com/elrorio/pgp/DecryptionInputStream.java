/*
 * Reads an OpenPGP message from a byte stream and hands out the content of its literal data
 * packet, decrypting and decompressing it on the way when needed. The constructor does all parsing
 * up front: it strips any armor, decrypts with a key from the recipient's secret ring when one is
 * given, unwraps compressed data, and sets up a verifier when a one-pass signature comes before
 * the literal data and a sender ring is given. Each read passes the returned bytes to that
 * verifier. Close then checks the trailing signature and the integrity of decrypted data, and
 * library failures reach the caller as IOException with the original as cause.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class DecryptionInputStream
        extends InputStream
{

    /**
     * The caller's stream; close closes it right after the content stream.
     */
    private final InputStream         source;
    /**
     * The parser that produced the literal data packet; once the content has been read,
     * verifySignature takes the following signature list from it.
     */
    private final PGPObjectFactory    factory;
    /**
     * Null when the message has no one-pass signature or no sender ring was given; reads then skip
     * hashing and close skips the signature check.
     */
    private final PGPOnePassSignature verifier;
    /**
     * Content of the literal data packet; both read methods take their bytes from this stream.
     */
    private final InputStream         data;
    /**
     * Set by openMessage only when a secret ring was given; while it stays null, verifyIntegrity
     * does nothing.
     */
    private PGPPublicKeyEncryptedData encryptedData;

    /**
     * Pass null for rxPrivateKeyRing to read an unencrypted message; txPublicKeyRing may be null
     * to skip signature checking.
     */
    public DecryptionInputStream(InputStream source,
                                 PGPSecretKeyRing rxPrivateKeyRing,
                                 char[] passphrase,
                                 PGPPublicKeyRing txPublicKeyRing)
            throws IOException
    {
        Assert.notNull(source);
        this.source = source;

        try
        {
            // getDecoderStream lets the same code take both armored and binary input.
            PGPObjectFactory factory = new PGPObjectFactory(
                    PGPUtil.getDecoderStream(this.source));
            Object message = openMessage(factory, rxPrivateKeyRing, passphrase);
            // Compressed data is opened once: a new factory parses the decompressed packets, and
            // its first object replaces message.
            if (message instanceof PGPCompressedData)
            {
                factory = new PGPObjectFactory(
                        new BufferedInputStream(((PGPCompressedData) message)
                                .getDataStream()));
                message = factory.nextObject();
            }
            this.factory = factory;

            // Plain literal data has nothing to verify, so reads come straight from its content
            // stream.
            if (message instanceof PGPLiteralData)
            {
                verifier = null;
                data = ((PGPLiteralData) message).getInputStream();
                return;
            }

            // Only the first one-pass signature in the list is used; without a sender ring it goes
            // unchecked and the literal packet after it is read as usual.
            if (message instanceof PGPOnePassSignatureList)
            {
                if (txPublicKeyRing != null)
                {
                    verifier = ((PGPOnePassSignatureList) message).get(0);
                    // findVerificationKey reads the key ID from verifier, so verifier must be
                    // assigned before this call.
                    verifier.initVerify(findVerificationKey(txPublicKeyRing),
                            strings[0]);
                }
                else
                {
                    verifier = null;
                }
                // The packet after the signature list is cast straight to literal data; any other
                // packet type fails with ClassCastException, which the last catch block wraps.
                data = ((PGPLiteralData) this.factory.nextObject())
                        .getInputStream();
                return;
            }
            // Any other first packet, or none at all, ends here.
            throw new IOException(strings[4]);
        }
        catch (MissingSecretKeyException e)
        {
            // Missing keys become IOExceptions whose message contains the key ID; these carry no
            // cause.
            throw new IOException(strings[5] + e.getKeyId()
                    + strings[2]);
        }
        catch (MissingPublicKeyException e)
        {
            throw new IOException(strings[3] + e.getKeyId()
                    + strings[2]);
        }
        catch (Exception e)
        {
            // Everything else, including the IOException thrown above for an unexpected packet, is
            // rewrapped so the original becomes the cause.
            throw wrapException(e);
        }
    }

    /**
     * Returns -1 at the end of content; updateVerifier ignores that value, so only real bytes are
     * hashed.
     */
    public int read() throws IOException
    {
        int result = data.read();
        try
        {
            updateVerifier(result);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        return result;
    }

    /**
     * The count actually read, not the requested length, goes to the verifier: asking for 8192
     * bytes and getting 300 hashes only buffer[offset] through buffer[offset + 299].
     */
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        int result = data.read(buffer, offset, length);
        try
        {
            updateVerifier(buffer, offset, result);
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
        return result;
    }

    /**
     * Signature checking runs before integrity checking, so a bad signature is the error reported
     * even when the integrity check would also fail.
     */
    public void close() throws IOException
    {
        IOTools.close(data);
        IOTools.close(source);
        try
        {
            verifySignature();
            verifyIntegrity();
        }
        catch (Exception e)
        {
            throw wrapException(e);
        }
    }

    /**
     * With no secret ring the input is taken as unencrypted and its first non-marker object is
     * returned; otherwise the first packet inside the decrypted data is returned.
     */
    private Object openMessage(PGPObjectFactory factory,
                               PGPSecretKeyRing privateKeyRing,
                               char[] passphrase) throws Exception
    {
        if (privateKeyRing == null)
        {
            return nextDataObject(factory);
        }

        PGPEncryptedDataList encryptedDataList = findEncryptedDataList(factory);
        // Only the first entry of the encrypted data list is tried, and it must be public-key
        // encrypted for the cast to succeed; its key ID selects the secret key.
        encryptedData = (PGPPublicKeyEncryptedData) encryptedDataList
                .getEncryptedDataObjects().next();

        PGPPrivateKey privateKey = findPrivateKey(privateKeyRing, encryptedData
                .getKeyID(), passphrase);
        factory = new PGPObjectFactory(encryptedData
                .getDataStream(privateKey, strings[0]));
        return factory.nextObject();
    }

    /**
     * Throws MissingSecretKeyException when the ring has no key with that ID, so the constructor
     * can name the ID in its message.
     */
    private PGPPrivateKey findPrivateKey(PGPSecretKeyRing privateKeyRing,
                                         long keyId, char[] passphrase)
            throws PGPException, NoSuchProviderException,
            MissingSecretKeyException
    {
        PGPSecretKey secretKey = privateKeyRing.getSecretKey(keyId);
        if (secretKey == null)
        {
            throw new MissingSecretKeyException(keyId);
        }

        return secretKey.extractPrivateKey(passphrase, strings[0]);
    }

    /**
     * The key ID comes from the one-pass signature held in verifier; a ring without that key
     * raises MissingPublicKeyException.
     */
    private PGPPublicKey findVerificationKey(PGPPublicKeyRing txPublicKeyRing)
            throws PGPException, MissingPublicKeyException
    {
        PGPPublicKey publicKey = txPublicKeyRing.getPublicKey(verifier
                .getKeyID());
        if (publicKey == null)
        {
            throw new MissingPublicKeyException(verifier.getKeyID());
        }
        return publicKey;
    }

    /**
     * Skips marker packets and returns the first other object; reaching the end of the stream
     * without one throws.
     */
    private Object nextDataObject(PGPObjectFactory factory) throws Exception
    {
        while (true)
        {
            Object next = factory.nextObject();
            if (next == null)
            {
                throw new Exception(strings[1]);
            }
            if (!(next instanceof PGPMarker))
            {
                return next;
            }
        }
    }

    /**
     * Discards every object until an encrypted data list appears, so anything before it is
     * skipped; the end of the stream throws IOException.
     */
    private PGPEncryptedDataList findEncryptedDataList(PGPObjectFactory factory)
            throws IOException
    {
        Object next;
        while (true)
        {
            next = factory.nextObject();
            if (next == null)
            {
                throw new IOException(strings[6]);
            }
            if (next instanceof PGPEncryptedDataList)
            {
                break;
            }
        }
        return (PGPEncryptedDataList) next;
    }

    /**
     * -1 marks end of stream and is never hashed.
     */
    private void updateVerifier(int b) throws Exception
    {
        if (b != -1 && verifier != null)
        {
            verifier.update((byte) b);
        }
    }

    /**
     * length is the count returned by read, where -1 means nothing was read.
     */
    private void updateVerifier(byte[] buffer, int offset, int length)
            throws Exception
    {
        if (length != -1 && verifier != null)
        {
            verifier.update(buffer, offset, length);
        }
    }

    /**
     * The check covers only bytes that passed through read, so callers must read the content to
     * its end before closing.
     */
    private void verifySignature() throws Exception
    {
        if (verifier == null)
        {
            return;
        }
        PGPSignatureList signatures = (PGPSignatureList) factory.nextObject();
        if (!verifier.verify(signatures.get(0)))
        {
            throw new Exception(strings[7]);
        }
    }

    /**
     * Applies only to decrypted messages that carry integrity protection; other messages pass
     * without a check.
     */
    private void verifyIntegrity() throws Exception
    {
        if (encryptedData != null && encryptedData.isIntegrityProtected()
                && !encryptedData.verify())
        {
            throw new Exception("integrity check failed");
        }
    }

    /**
     * Keeps the original message text and attaches the original as cause, so callers catching
     * IOException can still reach the library exception.
     */
    private IOException wrapException(Exception e)
    {
        IOException e1 = new IOException(e.getMessage());
        e1.initCause(e);
        return e1;
    }

    /**
     * Message and argument texts built once when the class loads; the constructor and helpers pick
     * them by index.
     */
    private static final String[] strings = { decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
            decodeString(toChars("")),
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
            ac[0] ^= 91;
        }
        return ac;
    }

    /**
     * XORs each character in place with a key that repeats every five positions, then interns the
     * result so equal texts share one String instance.
     */
    private static String decodeString(char[] ac)
    {
        for (int i = 0, l = ac.length; i < l; i++)
        {
            ac[i] ^= (i % 5 == 0 ? '{' : i % 5 == 1 ? '*' : i % 5 == 2 ? 's'
                    : i % 5 == 3 ? 25 : 91);
        }
        return new String(ac).intern();
    }
}
