package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.MessageDigest;

/**
 * Result of a key exchange: the shared secret, the exchange hash and the hash algorithm that the
 * session keys are derived with.
 */
public class KeyExchangeResult
{
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    public KeyExchangeResult(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest)
    {
        // None of the three may be null.
        Assert.notNull(sharedSecret);
        Assert.notNull(exchangeHash);
        Assert.notNull(digest);
        // The arrays and the digest are kept and returned as given, not copied, so every caller
        // shares them.
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getSharedSecret()
    {
        return sharedSecret;
    }

    public byte[] getExchangeHash()
    {
        return exchangeHash;
    }

    public MessageDigest getDigest()
    {
        return digest;
    }
}
