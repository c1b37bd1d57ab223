package com.elrorio.inet;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link HashFunction} made by a JCA message digest.
 */
public class MessageDigestHash implements HashFunction
{
    private final MessageDigest digest;

    /**
     * Creates the hash.
     *
     * @param algorithm digest algorithm
     * @throws NoSuchAlgorithmException if no provider has it
     */
    public MessageDigestHash(String algorithm) throws NoSuchAlgorithmException
    {
        // A MessageDigest keeps running state, so one instance serves one hash at a time.
        digest = MessageDigest.getInstance(algorithm);
    }

    public void reset()
    {
        digest.reset();
    }

    public void update(byte[] data)
    {
        digest.update(data);
    }

    public void update(byte data)
    {
        digest.update(data);
    }

    public byte[] digest()
    {
        // digest() also resets the digest, so the next update starts a new hash.
        return digest.digest();
    }
}
