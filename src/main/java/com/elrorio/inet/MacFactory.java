package com.elrorio.inet;

/**
 * A message authentication algorithm of the transport: creates the code of
 * one direction of a packet stream from the key derived for it.
 */
public interface MacFactory {

    /**
     * Returns the length of the key that the algorithm takes.
     * @return the key length in bytes
     */
    int getMacKeyLength();

    /**
     * Creates the code of one direction of a packet stream.
     * @param key the key derived for the direction
     * @return the code
     */
    PacketMac createMac(byte[] key);
}
