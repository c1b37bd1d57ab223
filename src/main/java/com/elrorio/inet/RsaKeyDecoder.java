package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * Reads an RSA key pair stored as its bare DER structure: the body of the armored form that
 * {@link RsaKeyFormat} reads, without armor and not encrypted.
 */
public class RsaKeyDecoder extends RsaKeyFormat
{
    @Override
    public KeyPair decode(byte[] data, String password) throws KeyLoadException
    {
        Assert.notNull(data);
        try
        {
            // Wraps the bare bytes in a token with no algorithm in either slot and an empty byte
            // array, so the password argument is never used.
            return decodeKeyPair(new EncryptedToken(getKeyType(), EncryptedToken.noAlgorithm,
                EncryptedToken.noAlgorithm, new byte[0], data)).generateKeyPair();
        }
        catch (IOException | GeneralSecurityException e)
        {
            // Only the cause's message is kept. Its type and stack trace are dropped.
            throw new KeyLoadException(e.getMessage());
        }
    }
}
