package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * A file or store that writes public keys.
 */
public interface PublicKeyExporter {

    /**
     * Stores the record's key in the form of the implementing file.
     */
    void setPublicKey(PublicKeyRecord record) throws IOException;

}
