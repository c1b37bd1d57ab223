package com.elrorio.inet.transport;

import java.io.IOException;

/**
 * Target that packets write their fields to (the counterpart of {@link DataInput}).
 */
public interface ByteSink {

    /** Writes one byte: the low 8 bits of the value. */
    void writeUnsignedByte(int value) throws IOException;

    /** Writes an unsigned 32-bit value, most significant byte first. */
    void writeUInt32(long value) throws IOException;

    /** Writes a string as a block: its 32-bit length, then its bytes. */
    void writeString(String value) throws IOException;

    /** Writes a block: the 32-bit length of the array, then its bytes. */
    void writeBlock(byte[] data) throws IOException;

    /** Writes the bytes as they are, with no length before them. */
    void b(byte[] data) throws IOException;
}
