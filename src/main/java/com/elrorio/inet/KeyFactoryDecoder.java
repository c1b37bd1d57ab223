package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads a private key in the standard encoding (PKCS #8, DER, not encrypted) with the key factory of
 * the algorithm that the encoding names, and makes the key pair's public key from it (RSA, DSA).
 */
public class KeyFactoryDecoder implements KeyDecoder
{
    /**
     * The password is never used: only unencrypted keys can be read.
     */
    public KeyPair decode(byte[] data, String password) throws KeyLoadException
    {
        Assert.notNull(data);
        try
        {
            // The data is parsed only to learn the algorithm's object identifier, which then names
            // the key factory.
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(ASN1Object.fromByteArray(data));
            KeyFactory factory = KeyFactory.getInstance(info.getAlgorithmId().getObjectId().getId());
            // The factory is given the whole original encoding.
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(data));
            return new KeyPair(PKCS8KeyPairFile.publicKeyOf(privateKey), privateKey);
        }
        catch (IOException | GeneralSecurityException | IllegalArgumentException | ClassCastException e)
        {
            // Only the message is kept; the cause is dropped.
            throw new KeyLoadException(e.getMessage());
        }
    }

    /**
     * Every instance equals every other of the same class.
     */
    public boolean equals(Object other)
    {
        return (other != null) && getClass().equals(other.getClass());
    }

    public int hashCode()
    {
        return getClass().hashCode();
    }
}
