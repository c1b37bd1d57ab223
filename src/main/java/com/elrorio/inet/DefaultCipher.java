package com.elrorio.inet;

/**
 * {@link CipherFactory} of the cipher that leaves the packets as they are.
 */
public class DefaultCipher implements CipherFactory
{
    public int getKeyLength()
    {
        // No key and no IV are derived for this cipher.
        return 0;
    }

    public int getIvLength()
    {
        return 0;
    }

    /**
     * key and iv are ignored; each call makes a new NullCipher.
     */
    public PacketCipher createEncryptor(byte[] key, byte[] iv)
    {
        return new NullCipher();
    }

    public PacketCipher createDecryptor(byte[] key, byte[] iv)
    {
        return new NullCipher();
    }
}
