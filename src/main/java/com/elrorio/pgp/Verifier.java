package com.elrorio.pgp;

import java.io.IOException;

/**
 * Checks a detached OpenPGP signature of data; fails when it does not match.
 */
public interface Verifier {

    /**
     * Returns normally only when the signature matches the data.
     */
    public void process(byte[] data, byte[] signature) throws IOException;
}
