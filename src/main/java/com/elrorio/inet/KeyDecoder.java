package com.elrorio.inet;

import java.security.KeyPair;

/**
 * Reader of one format of key pair files.
 */
public interface KeyDecoder
{
    /**
     * Reads a key pair.
     *
     * @param data     the file's content
     * @param password password of an encrypted key pair
     * @return key pair
     * @throws KeyLoadException if the data isn't a key pair of this format or can't be decrypted
     */
    KeyPair decode(byte[] data, String password) throws KeyLoadException;
}
