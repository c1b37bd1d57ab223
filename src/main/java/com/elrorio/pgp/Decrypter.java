package com.elrorio.pgp;

import java.io.File;
import java.io.IOException;

/**
 * Decrypts an OpenPGP message and checks its signature, if it has one and a
 * key to check it with was given.
 */
public interface Decrypter {

    /**
     * Reads the whole message from source and writes the decrypted content to target.
     */
    public void decrypt(File source, File target) throws IOException;

    /**
     * Returns the decrypted content of a message held entirely in memory.
     */
    public byte[] decrypt(byte[] message) throws IOException;
}
