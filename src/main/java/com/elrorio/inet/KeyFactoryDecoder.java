package com.elrorio.inet;

import com.elrorio.util.Assert;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Reads a private key in the standard encoding (PKCS #8, DER, not encrypted) with the key factory of
 * the algorithm that the encoding names, and makes the key pair's public key from it (RSA, DSA).
 */
public class KeyFactoryDecoder implements KeyDecoder
{
    public KeyPair decode(byte[] data, String password) throws KeyLoadException
    {
        Assert.notNull(data);
        try
        {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(ASN1Object.fromByteArray(data));
            KeyFactory factory = KeyFactory.getInstance(info.getAlgorithmId().getObjectId().getId());
            PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(data));
            PublicKey publicKey;
            if (privateKey instanceof RSAPrivateCrtKey)
            {
                RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) privateKey;
                publicKey = factory.generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
            }
            else if (privateKey instanceof DSAPrivateKey)
            {
                DSAParams params = ((DSAPrivateKey) privateKey).getParams();
                publicKey = factory.generatePublic(new DSAPublicKeySpec(
                    params.getG().modPow(((DSAPrivateKey) privateKey).getX(), params.getP()),
                    params.getP(), params.getQ(), params.getG()));
            }
            else
            {
                throw new KeyLoadException(privateKey.getAlgorithm());
            }
            return new KeyPair(publicKey, privateKey);
        }
        catch (IOException | GeneralSecurityException | IllegalArgumentException | ClassCastException e)
        {
            throw new KeyLoadException(e.getMessage());
        }
    }

    public boolean equals(Object other)
    {
        return (other != null) && getClass().equals(other.getClass());
    }

    public int hashCode()
    {
        return getClass().hashCode();
    }
}
