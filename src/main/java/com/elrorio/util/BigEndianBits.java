package com.elrorio.util;

/**
 * Numbers in byte arrays, most significant byte first.
 */
public final class BigEndianBits {

    private BigEndianBits() {
    }

    /** Writes the 8 bytes of the value at the offset. */
    public static void putLong(long value, byte[] bytes, int offset) {
        Assert.isValidArray(bytes, offset, 8);
        // Fills from the last byte backwards, so the lowest byte lands at offset + 7; e.g. 0x0102
        // gives six zero bytes, then 01 02.
        for (int i = 7; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Reads the 8 bytes at the offset. */
    public static long getLong(byte[] bytes, int offset) {
        Assert.isValidArray(bytes, offset, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF keeps a negative byte from sign-extending over the higher bits.
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
