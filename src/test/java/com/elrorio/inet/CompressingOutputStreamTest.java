/*
 * Checks round trips through CompressingOutputStream: one built with a level deflates, one built
 * without a level inflates what is written to it. Also checks that InflaterFilter returns a block
 * larger than its buffer, and that bytes which are not a zlib stream fail with CodecException.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;

/**
 * A zlib stream written through the deflating stream comes back whole through the inflating one.
 */
class CompressingOutputStreamTest
{
    @Test
    void deflatedDataInflatesBackWhole() throws Exception
    {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++)
        {
            // Every seventh byte takes the low byte of its index and the rest are 'a' (i=14 gives
            // 14, i=15 gives 'a'), so the data compresses well without being one run.
            data[i] = (byte) (i % 7 == 0 ? i : 'a');
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        CompressingOutputStream deflating = new CompressingOutputStream(compressed, 6);
        // Split over two writes so deflate state has to carry across calls.
        deflating.write(data, 0, 3000);
        deflating.write(data, 3000, 2000);
        deflating.close();
        assertTrue(compressed.size() < data.length);

        ByteArrayOutputStream restored = new ByteArrayOutputStream();
        CompressingOutputStream inflating = new CompressingOutputStream(restored);
        byte[] packed = compressed.toByteArray();
        // 100-byte slices cut the stream at arbitrary points, so the inflater must keep partial
        // input between writes; the last slice is whatever remains.
        for (int i = 0; i < packed.length; i += 100)
        {
            inflating.write(packed, i, Math.min(100, packed.length - i));
        }
        inflating.close();
        assertArrayEquals(data, restored.toByteArray());
    }

    /** InflaterFilter: a block that inflates to more than its 128 KiB buffer comes back whole. */
    @Test
    void inflaterFilterReturnsABlockLargerThanItsBuffer()
    {
        // 300 KiB of 'a' inflates to more than twice the 128 KiB buffer, while deflating to far
        // fewer bytes than the packed array holds, so one deflate call gives the whole stream.
        byte[] data = new byte[300 * 1024];
        Arrays.fill(data, (byte) 'a');
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] packed = new byte[data.length];
        int length = deflater.deflate(packed);
        assertArrayEquals(data, new InflaterFilter(false).processRange(packed, 0, length));
    }

    @Test
    void corruptStreamFails()
    {
        CompressingOutputStream inflating = new CompressingOutputStream(new ByteArrayOutputStream());
        // Six bytes that do not begin a valid zlib stream.
        assertThrows(CodecException.class, () -> inflating.write(new byte[]{1, 2, 3, 4, 5, 6}, 0, 6));
    }
}
