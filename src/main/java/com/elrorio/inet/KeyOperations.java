package com.elrorio.inet;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * What a key exchange does with the server's host key: encode and decode the key as it travels,
 * sign the exchange hash, and check the server's signature of it.
 */
public interface KeyOperations {

    /**
     * The encoding sent on the wire; decodeHostKey reads it back.
     */
    byte[] encodeHostKey(PublicKey key) throws IOException;

    /**
     * Reads a key in the form encodeHostKey writes.
     */
    PublicKey decodeHostKey(byte[] blob) throws IOException;

    /**
     * Signs data; returns the signature as it travels (the format's name and the signature).
     */
    byte[] sign(byte[] data, PrivateKey key) throws IOException;

    /**
     * Returns the signature bytes of a signature as it travels.
     */
    byte[] parseSignature(byte[] blob) throws IOException;

    /**
     * Checks a signature of data.
     * @throws HostKeyMismatchException if the signature is not the key's signature of the data
     */
    void verify(byte[] signature, byte[] data, PublicKey key) throws IOException;
}
