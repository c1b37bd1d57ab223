package com.elrorio.inet;

import java.security.Key;

/**
 * Source of the key and the initialization vector of a cipher (e.g. derived from a password).
 */
public interface CipherParameters
{
    /**
     * Returns the key of a cipher.
     *
     * @param algorithm key algorithm
     * @param size      key length in bytes
     * @return key
     */
    Key getKey(String algorithm, int size);

    /**
     * Returns the initialization vector of a cipher.
     *
     * @param length block size of the cipher
     * @return vector
     */
    byte[] getIv(int length);
}
