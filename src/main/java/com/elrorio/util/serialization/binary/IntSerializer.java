/*
 * Stores an unsigned 32-bit value in four bytes, most significant first. serialize keeps only the
 * low 32 bits of the long, so 2^32 + 5 is written as the bytes 00 00 00 05. On reading, the int
 * built from the four reads is widened to long and masked with 0xffffffff, so a leading byte of
 * 0x80 or more gives a positive long, e.g. FF FF FF FF reads as 4294967295.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntSerializer
{
    /**
     * Together with MAX_VALUE, this bounds the representable range, 0 to 4294967295.
     */
    public static final long MIN_VALUE = 0;
    public static final long MAX_VALUE = (1l << 32) - 1l;

    private IntSerializer()
    {
    }

    public static final int LENGTH = 4;

    public static long deserialize(InputStream in) throws IOException
    {
        boolean loopBreak = StringSerializer.loopBreak;
        long result = 0xffffffffl & (
                (IOTools.read(in) << 24) |
                (IOTools.read(in) << 16) |
                (IOTools.read(in) << 8) |
                IOTools.read(in));
        if (Event.counter != 0) {
            StringSerializer.loopBreak = !loopBreak;
        }
        
        return result;
    }

    public static void serialize(long value, OutputStream out) throws IOException
    {
        boolean loopBreak = StringSerializer.loopBreak;
        int num = (int) (value & 0xffffffffl);
        out.write((num >>> 24) & 0xFF);
        out.write((num >>> 16) & 0xFF);
        out.write((num >>> 8) & 0xFF);
        out.write(num & 0xFF);
        if (loopBreak) {
        	Event.counter++;
        }
    }
}
