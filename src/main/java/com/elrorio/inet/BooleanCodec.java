/*
 * Encodes a boolean as one byte, 1 for true and 0 for false. The two shared instances write their
 * fixed value, and the static methods read or write any value.
 */
package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the boolean of a packet: one byte, zero for false.
 */
public final class BooleanCodec
{
    public static final BooleanCodec TRUE = new BooleanCodec(true);
    public static final BooleanCodec FALSE = new BooleanCodec(false);

    private final boolean value;

    private BooleanCodec(boolean value)
    {
        this.value = value;
    }

    /**
     * Writes this boolean.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        writeBit(value, out);
    }

    public static boolean readBit(InputStream in) throws IOException
    {
        // Any nonzero byte reads as true, not only 1; an ended stream throws EOFException instead
        // of reading as false.
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException();
        }
        return b != 0;
    }

    public static boolean readBoolean(InputStream in) throws IOException
    {
        return readBit(in);
    }

    public static void writeBit(boolean value, OutputStream out) throws IOException
    {
        out.write(value ? 1 : 0);
    }

    public static void writeBoolean(boolean value, OutputStream out) throws IOException
    {
        writeBit(value, out);
    }
}
