package com.elrorio.inet;

/**
 * The cipher of a packet stream before keys are exchanged: leaves the bytes
 * as they are.
 */
public class NullCipher implements PacketCipher {

    /**
     * Returns the smallest block size of a packet stream.
     * @return 8
     */
    public int getBlockSize() {
        // Keeps packet padding aligned to eight bytes while no cipher is in use.
        return 8;
    }

    /**
     * Copies the bytes unchanged.
     */
    public void transform(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        // An in-place call (same array and offset) copies nothing.
        if (input != output || inputOffset != outputOffset) {
            System.arraycopy(input, inputOffset, output, outputOffset, length);
        }
    }
}
