package com.elrorio.pgp;

import java.io.IOException;

/**
 * Makes a detached OpenPGP signature of data.
 */
public interface Signer {

    /**
     * Returns only the detached signature, not the data with it.
     */
    public byte[] process(byte[] data) throws IOException;
}
