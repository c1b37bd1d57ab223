/*
 * Writes into a Buffer at a position of its own through Buffer.set. A single byte written below
 * the buffer's length overwrites in place, and at the length it appends. The array write also sets
 * the buffer's length to the end of the written bytes, truncating anything after it. setIndex
 * repositions the stream; Buffer.set rejects positions past the buffer's length.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {

    private Buffer buffer;
    private int index;
    private static final String string =
            decodeString(
                    decodeChars(""));

    public BufferOutputStream(Buffer buffer) {
        setBuffer(buffer);
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public void setBuffer(Buffer buffer) {
        Assert.notNull(buffer);

        this.buffer = buffer;
        reset();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // Only negative positions are rejected here; a position past the buffer's length fails on
        // the next write.
        Assert.greaterOrEqual(index, 0L, string);

        this.index = index;
    }

    public void reset() {
        index = 0;
    }

    @Override
    public void write(int b) throws IOException {
        // Example: with index 3 on a 5-byte buffer, byte 3 is replaced and the length stays 5.
        buffer.set((byte) (b & 0xFF), index);
        index++;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        buffer.set(bytes, offset, length, index);
        // Advances by length, which matches the buffer's new length after Buffer.set truncates
        // there.
        index += length;
    }

    private static char[] decodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x0069;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            int c = (int) chars[i];
            switch (i % 5) {
                case 0 :
                    c ^= 0x002B;
                    break;
                case 1 :
                    c ^= 0x001B;
                    break;
                case 2 :
                    c ^= 0x0062;
                    break;
                case 3 :
                    c ^= 0x007A;
                    break;
                default :
                    c ^= 0x0069;
                    break;
            }
            chars[i] = (char) c;
        }
        return (new String(chars)).intern();
    }

}
