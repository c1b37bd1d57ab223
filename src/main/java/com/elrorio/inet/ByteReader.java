package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bytes of a packet, failing at the end of the stream.
 */
public final class ByteReader
{
    private ByteReader()
    {
    }

    /**
     * Reads one byte.
     *
     * @param in stream
     * @return the byte, 0 to 255
     * @throws EOFException at the end of the stream
     */
    public static int readByte(InputStream in) throws IOException
    {
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException();
        }
        return b;
    }

    public static int read(InputStream in) throws IOException
    {
        return readByte(in);
    }

    /**
     * Fills the array from the stream.
     *
     * @param data array
     * @param in   stream
     * @throws EOFException if the stream ends first
     */
    public static void readFully(byte[] data, InputStream in) throws IOException
    {
        int done = 0;
        while (done < data.length)
        {
            int count = in.read(data, done, data.length - done);
            if (count < 0)
            {
                throw new EOFException();
            }
            done += count;
        }
    }

    /**
     * Reads a line ended by a line feed (a carriage return before it is dropped), as ISO-8859-1 text.
     *
     * @param in stream
     * @return the line, or null at the end of the stream
     * @throws IOException if reading fails
     */
    public static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b = in.read();
        if (b < 0)
        {
            return null;
        }
        while (b >= 0 && b != '\n')
        {
            line.write(b);
            b = in.read();
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
