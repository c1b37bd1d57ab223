package com.elrorio.inet.transport;

import java.io.IOException;

/**
 * Source that packets read their fields from (the counterpart of {@link ByteSink}).
 */
public interface DataInput {

    /** Reads an unsigned 32-bit value, most significant byte first. */
    long readUInt32() throws IOException;

    /** Reads a string written as a block: its 32-bit length, then its bytes. */
    String readString() throws IOException;

    /** Reads a block: its 32-bit length, then that many bytes. */
    byte[] readBytes() throws IOException;
}
