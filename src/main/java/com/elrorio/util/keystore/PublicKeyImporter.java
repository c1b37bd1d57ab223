package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that reads public keys.
 */
public interface PublicKeyImporter {

    /**
     * Reads one key; input not in the expected form throws IOException.
     */
    PublicKeyRecord getPublicKey() throws IOException;

}
