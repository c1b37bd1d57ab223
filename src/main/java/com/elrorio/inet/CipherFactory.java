package com.elrorio.inet;

/**
 * Cipher algorithm of the transport: makes the packet ciphers of a session from its derived keys.
 */
public interface CipherFactory
{
    /**
     * Returns the key length in bytes.
     *
     * @return key length
     */
    int getKeyLength();

    /**
     * Returns the initialization vector's length in bytes.
     *
     * @return vector length
     */
    int getIvLength();

    /**
     * The key and IV should have the lengths that getKeyLength and getIvLength give.
     */
    PacketCipher createEncryptor(byte[] key, byte[] iv);

    PacketCipher createDecryptor(byte[] key, byte[] iv);
}
