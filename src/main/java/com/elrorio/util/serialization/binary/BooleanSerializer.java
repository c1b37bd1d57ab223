/*
 * Writes a boolean as one byte, 1 or 0, and reads it back.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanSerializer
{

    private BooleanSerializer()
    {
    }

    public static void serialize(boolean value, OutputStream out) throws IOException
    {
        out.write(value ? 1 : 0);
    }

    public static boolean deserialize(InputStream in) throws IOException
    {
        // Any nonzero byte reads as true, e.g. 2 or 255.
        return IOTools.read(in) != 0;
    }
}
