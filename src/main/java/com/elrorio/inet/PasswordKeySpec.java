package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key and initialization vector of an encrypted key file, derived from its passphrase and the
 * salt that the file names: each block of key material is the digest of the previous block, the
 * passphrase and the first eight bytes of the salt; the salt is the initialization vector.
 */
public class PasswordKeySpec implements CipherParameters
{
    private static final int SALT_LENGTH = 8;

    private final byte[] passphrase;
    private final byte[] salt;

    public PasswordKeySpec(String passphrase, byte[] salt)
    {
        Assert.notNull(passphrase);
        Assert.notNull(salt);
        this.passphrase = passphrase.getBytes(StandardCharsets.UTF_8);
        // Copied, so later changes to the caller's array do not change the key or the IV.
        this.salt = salt.clone();
    }

    public Key getKey(String algorithm, int size)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(KeyDerivation.algorithm);
            byte[] key = new byte[size];
            // Empty for the first block, so that block digests only the passphrase and the salt.
            byte[] block = new byte[0];
            for (int offset = 0; offset < size; offset += block.length)
            {
                md.update(block);
                md.update(passphrase);
                md.update(salt, 0, Math.min(SALT_LENGTH, salt.length));
                // digest() also resets md for the next block. With a 16-byte digest and size 24,
                // block two fills bytes 16 to 23 and its last 8 bytes are dropped.
                block = md.digest();
                System.arraycopy(block, 0, key, offset, Math.min(block.length, size - offset));
            }
            return new SecretKeySpec(key, algorithm);
        }
        catch (Exception e)
        {
            // Any failure, including an unknown digest or a size of 0 that SecretKeySpec rejects,
            // surfaces as an unchecked exception.
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv(int length)
    {
        byte[] iv = new byte[length];
        // A salt shorter than length leaves the rest of the IV zero; a longer one is cut.
        System.arraycopy(salt, 0, iv, 0, Math.min(length, salt.length));
        return iv;
    }
}
