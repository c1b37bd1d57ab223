package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that writes key pairs.
 */
public interface KeyPairExporter {

    void setKeyPair(KeyPairRecord record) throws IOException;

}
