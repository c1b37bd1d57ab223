package com.elrorio.inet;

/**
 * The cipher of one direction of a packet stream: it encrypts or decrypts
 * the packets in place, block by block.
 */
public interface PacketCipher {

    /**
     * Returns the block size of the cipher.
     * @return the block size in bytes
     */
    int getBlockSize();

    /**
     * Encrypts or decrypts a range of bytes (a whole number of blocks).
     * @param input the bytes
     * @param inputOffset the first byte
     * @param length the number of bytes
     * @param output the array to write the result to (may be the input)
     * @param outputOffset the first byte written
     */
    void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset);
}
