package com.elrorio.pgp;

import java.io.File;
import java.io.IOException;

/**
 * Encrypts and/or signs a file into an OpenPGP message.
 */
public interface Encrypter {

    /**
     * Reads the plain file source and writes the resulting message to target.
     */
    public void encrypt(File source, File target) throws IOException;
}
