/*
 * Reads and writes byte blocks framed as a 32-bit unsigned length followed by that many bytes, and
 * wraps one such block as a value object. Readers take the length through UInt32 and pass it to
 * readChunked, which fills the result at most 8192 bytes at a time. Writers emit the length
 * through UInt32 and then the bytes. BinaryData instances compare equal and hash by content, and
 * write themselves back in the same framing through write.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class BinaryData implements Comparable {
    private final byte[] data;

    /**
     * Upper bound for each read buffer, so a large announced length is not allocated in one step
     * before any bytes arrive.
     */
    private static final int CHUNK_SIZE = 8192;

    public static byte[] readBlock(InputStream stream) throws IOException {
        // Lengths above Integer.MAX_VALUE are rejected because the result must fit in one Java
        // array.
        long length = UInt32.readUInt32(stream);
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IOException("Invalid block length: " + length);
        return readChunked((int) length, stream, false);
    }

    private static byte[] readChunked(int length, InputStream stream, boolean strict) throws IOException {
        if (length < 0)
            throw new IOException("Invalid block length: " + length);
        // Builds the result piece by piece; for example, length 20000 reads chunks of 8192, 8192
        // and 3616 bytes. A length of 0 skips the loop and yields an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, CHUNK_SIZE));
        int remaining = length;
        while (remaining > 0) {
            byte[] chunk = new byte[Math.min(remaining, CHUNK_SIZE)];
            // strict selects which IOTools.read overload is used; readBlock passes false and
            // readBlockStrict passes true.
            if (strict)
                IOTools.read(chunk, stream);
            else
                IOTools.read(chunk, 0, chunk.length, stream);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    public static String readString(InputStream stream, String enc) throws IOException {
        return StringTools.decode(readBlock(stream), enc);
    }

    public static void writeBlock(byte[] array, OutputStream stream) throws IOException {
        writeBlockRange(array, 0, array.length, stream);
    }

    public static void writeBlockRange(byte[] array, int from, int to, OutputStream stream) throws IOException {
        // The prefix is the value of to, and the payload is to bytes starting at from, because
        // stream.write takes an offset and a count.
        UInt32.writeUInt32((long) to, stream);
        stream.write(array, from, to);
    }

    public static void writeStringEncoded(String str, String enc, OutputStream stream) throws IOException {
        writeBlock(StringTools.encode(str, enc), stream);
    }

    /**
     * Pairs with writeText: both convert with the platform default charset.
     */
    public static String readText(InputStream stream) throws IOException {
        return new String(readBlockStrict(stream));
    }

    public static byte[] readBlockStrict(InputStream stream) throws IOException {
        Assert.notNull(stream);
        // Here the length comes from readUInt32AsInt and is checked in readChunked only for being
        // negative.
        return readChunked(UInt32.readUInt32AsInt(stream), stream, true);
    }

    public static BinaryData readFrom(InputStream stream) throws IOException {
        return new BinaryData(readBlockStrict(stream));
    }

    public static void writeText(String str, OutputStream stream) throws IOException {
        writeBlockChecked(str.getBytes(), stream);
    }

    public static void writeBlockChecked(byte[] array, OutputStream stream) throws IOException {
        Assert.notNull(stream);
        UInt32.writeIntValue(array.length, stream);
        stream.write(array);
    }

    public BinaryData(byte[] array) {
        this(array, 0, array.length);
    }

    public BinaryData(byte[] array, int from, int to) {
        // The copy holds to bytes taken from array, starting at from.
        data = new byte[to];
        System.arraycopy(array, from, data, 0, data.length);
    }

    public BinaryData(String str) {
        this(str.getBytes());
    }

    /**
     * Returns the held array itself, so changes to it show in equals, hashCode and later writes.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return new String(data);
    }

    public String decode(String enc) throws UnsupportedEncodingException {
        return new String(data, enc);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (!(object instanceof BinaryData))
            return false;

        BinaryData other = (BinaryData) object;
        return Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    /**
     * Orders by the text decoded with the default charset, not by raw bytes. Throws
     * ClassCastException for an argument that is not a BinaryData.
     */
    public int compareTo(Object object) {
        return toString().compareTo(((BinaryData) object).toString());
    }

    public void write(OutputStream stream) throws IOException {
        writeBlock(data, stream);
    }

}
