/*
 * Writes an int, a UTF-8 string, a byte array, two booleans and another int through the binary
 * serializers into one in-memory stream, then reads them back from that same stream in the same
 * order. Each read has to consume exactly the bytes its write produced, or every later value comes
 * back wrong. A second test cuts the encoded bytes short and expects the readers to throw
 * EOFException rather than return partial data.
 */
package com.elrorio.util.serialization.binary;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class BinarySerializersTest {

    @Test
    void valuesComeBackInTheOrderTheyWereWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IntSerializer.serialize(IntSerializer.MAX_VALUE, out);
        // The é takes two bytes in UTF-8, so this string is 6 bytes long but 5 characters long;
        // the reads after it only line up if the string read consumes exactly the encoded bytes.
        StringSerializer.serialize("h\u00e9llo", out, "UTF-8");
        // Bytes 0 and -1 check that a negative byte comes back as itself.
        ByteArraySerializer.serialize(new byte[]{0, -1, 7}, out);
        BooleanSerializer.serialize(true, out);
        BooleanSerializer.serialize(false, out);
        IntSerializer.serialize(0, out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(IntSerializer.MAX_VALUE, IntSerializer.deserialize(in));
        assertEquals("h\u00e9llo", StringSerializer.deserialize(in, "UTF-8"));
        assertArrayEquals(new byte[]{0, -1, 7}, ByteArraySerializer.deserialize(in));
        assertTrue(BooleanSerializer.deserialize(in));
        assertFalse(BooleanSerializer.deserialize(in));
        assertEquals(0, IntSerializer.deserialize(in));
        // A result of -1 means the stream is exhausted: the six reads used every byte written,
        // with nothing left over.
        assertEquals(-1, in.read());
    }

    @Test
    void truncatedDataIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArraySerializer.serialize(new byte[100], out);
        byte[] whole = out.toByteArray();

        // Each prefix is shorter than the whole encoding, from nothing at all to partway through,
        // so the read must fail with EOFException rather than return a short or zero-filled array.
        for (int length : new int[]{0, 3, 50}) {
            byte[] part = Arrays.copyOf(whole, length);
            assertThrows(EOFException.class, () -> ByteArraySerializer.deserialize(new ByteArrayInputStream(part)));
        }
        // a corrupted length that the data does not hold
        byte[] huge = {(byte) 0x7f, (byte) 0xff, (byte) 0xff, (byte) 0xff, 1, 2, 3};
        assertThrows(EOFException.class, () -> ByteArraySerializer.deserialize(new ByteArrayInputStream(huge)));
        // An empty stream must also fail for a boolean rather than read as false.
        assertThrows(EOFException.class, () -> BooleanSerializer.deserialize(new ByteArrayInputStream(new byte[0])));
    }
}
