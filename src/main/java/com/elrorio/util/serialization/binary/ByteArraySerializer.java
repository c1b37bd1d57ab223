package com.elrorio.util.serialization.binary;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a byte array as its length (an unsigned 32-bit integer) followed by its bytes.
 */
public final class ByteArraySerializer
{

    private ByteArraySerializer()
    {
    }

    public static void serialize(byte[] data, OutputStream out) throws IOException
    {
        IntSerializer.serialize(data.length, out);
        out.write(data);
    }

    public static byte[] deserialize(InputStream in) throws IOException
    {
        // The length is unsigned, so it is read into a long; above Integer.MAX_VALUE no Java array
        // can hold it.
        long length = IntSerializer.deserialize(in);
        if (length > Integer.MAX_VALUE)
        {
            throw new IOException("Invalid array length: " + length);
        }
        // the length may be corrupted: grow with what the stream really holds
        ByteArrayOutputStream result = new ByteArrayOutputStream((int) Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        long left = length;
        while (left > 0)
        {
            // read may return fewer bytes than asked for, so the loop goes on until the whole
            // length has arrived.
            int count = in.read(buffer, 0, (int) Math.min(left, buffer.length));
            if (count < 0)
            {
                // A stream that ends before the stated length is an error, never a short array.
                throw new EOFException();
            }
            result.write(buffer, 0, count);
            left -= count;
        }
        return result.toByteArray();
    }
}
