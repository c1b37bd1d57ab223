package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Reads and writes the length-prefixed byte strings of a packet, and multiple precision integers
 * (the two's complement bytes of the number as such a string).
 */
public final class LengthPrefixedIO
{
    /**
     * Only static methods; no instances.
     */
    private LengthPrefixedIO()
    {
    }

    public static void writeMpInt(BigInteger value, OutputStream out) throws IOException
    {
        // Two's complement, most significant byte first, with a sign byte where needed: 128 gives
        // {0x00, 0x80}, -1 gives {0xFF}, zero gives one 0x00 byte.
        BinaryData.writeBlock(value.toByteArray(), out);
    }

    public static void writeLengthPrefixed(byte[] data, OutputStream out) throws IOException
    {
        BinaryData.writeBlock(data, out);
    }

    /**
     * Same as writeLengthPrefixed.
     */
    public static void write(byte[] data, OutputStream out) throws IOException
    {
        writeLengthPrefixed(data, out);
    }

    /**
     * Same as writeLengthPrefixed.
     */
    public static void writeBytes(byte[] data, OutputStream out) throws IOException
    {
        writeLengthPrefixed(data, out);
    }

    public static byte[] readLengthPrefixed(InputStream in) throws IOException
    {
        return BinaryData.readBlock(in);
    }

    public static byte[] readBytes(InputStream in) throws IOException
    {
        // Same as readLengthPrefixed.
        return readLengthPrefixed(in);
    }
}
