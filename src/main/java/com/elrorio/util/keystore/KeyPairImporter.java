package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that reads key pairs.
 */
public interface KeyPairImporter {

    KeyPairRecord getKeyPair() throws IOException;

}
