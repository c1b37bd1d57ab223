package com.elrorio.inet.hostkeys;

/**
 * Makes the printable fingerprint of a host key.
 */
public interface Fingerprinter {

    /**
     * Takes the host key's bytes and returns the fingerprint as printable text.
     */
    String fingerprint(byte[] key);
}
