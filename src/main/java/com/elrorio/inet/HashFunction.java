package com.elrorio.inet;

/**
 * Hash of the key exchange: the exchange hash and the session keys are made with it.
 */
public interface HashFunction
{
    /**
     * Not needed after digest, which resets on its own.
     */
    void reset();

    void update(byte[] data);

    void update(byte data);

    /**
     * Completes the hash and resets it.
     *
     * @return the hash
     */
    byte[] digest();
}
