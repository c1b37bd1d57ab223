/*
 * Reads big-endian binary fields from a wrapped stream: 32-bit signed and unsigned integers, and
 * blocks whose content follows a 4-byte length. Strings and non-negative big integers are built on
 * the block reader, so every variable-length field passes through readBytes and its length checks.
 * The charset name and the error message are static fields set once when the class initialises.
 */
package com.elrorio.inet;

import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class LengthPrefixedReader implements DataInput {

    private static final String charsetName;

    private final DataInputStream input;

    private static final String invalidLengthMessage;

    public LengthPrefixedReader(InputStream source) {
        Assert.notNull(source);
        this.input = new DataInputStream(source);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * Masking with 0xFFFFFFFFL widens the int without sign extension, so the bytes FF FF FF FF
     * give 4294967295 rather than -1.
     */
    public long readUInt32() throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    public byte[] readBytes() throws IOException {
        try {
            // A negative length makes readNBytes throw IllegalArgumentException, and a very large
            // one can exhaust memory; the catch blocks below turn both into an IOException
            // carrying the same message.
            int length = readInt();
            byte[] value = input.readNBytes(length);
            // readNBytes returns fewer bytes than asked only when the stream ends first, which is
            // reported as end of file.
            if (value.length < length) {
                throw new EOFException();
            }
            return value;
        } catch (IllegalArgumentException e) {
            throw new IOException(invalidLengthMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(invalidLengthMessage);
        }
    }

    public String readString() throws IOException {
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // is itself an IOException.
        return new String(readBytes(), charsetName);
    }

    public BigInteger readBigInteger() throws IOException {
        // ensure number is positive (most significant bit isn't set)
        byte[] bytes = readBytes();
        return new BigInteger(toPositiveMagnitude(bytes));
    }

    private byte[] toPositiveMagnitude(byte[] bytes) {

        // A first byte in 0x00 to 0x7F already reads as non-negative, so the array is reused as it
        // is; {0x80} becomes {0x00, 0x80}, which gives 128 rather than -128.
        if (bytes.length > 0 && bytes[0] >= 0) {
            return bytes;
        }

        // empty (zero) or MSB set, add leading zero
        byte[] value = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, value, 1, bytes.length);
        return value;
    }

    /**
     * Only a one-character input is XORed here, and decodeString XORs it again.
     */
    private static char[] decodeChars(String msg) {
        char[] data = msg.toCharArray();
        if(data.length == 1)
            data[0] ^= 100;
        return data;
    }

    /**
     * XORs each character in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] data) {

        for (int i = 0, length = data.length; i < length; ++i) {
            char c = data[i];
            switch (i % 5) {

                case 0:
                    c ^= 5;
                    break;

                case 1:
                    c ^= 30;
                    break;

                case 2:
                    c ^= 66;
                    break;

                case 3:
                    c ^= 41;
                    break;

                default:
                    c ^= 100;
                    break;
            }
            data[i] = c;
        }

        return new String(data).intern();
    }

    static {
        String message = "";
        String message1 = "";
        charsetName = decodeString(decodeChars(message));
        invalidLengthMessage = decodeString(decodeChars(message1));
    }
}
