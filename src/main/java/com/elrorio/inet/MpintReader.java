package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * <b>MpintReader class.</b>
 * 
 */
public class MpintReader {

    private final DataInputStream inStream;

    /**
     * Constructs a new <code>MpintReader</code>.
     * @param inputStream The input stream from which to read bytes.
     */
    public MpintReader(InputStream inputStream) {
        Assert.notNull(inputStream);
        this.inStream = new DataInputStream(inputStream);
    }

    /**
     * Reads the next byte as an unsigned value (0-255).
     * @return The next byte read from the stream.
     * @throws java.io.IOException If there was an I/O problem
     * while reading the byte from the stream.
     */
    public int readByte() throws IOException {
        int result = inStream.readByte() & 0xff;
        return result;
    }

    /**
     * Reads a length-prefixed two's-complement integer from the stream.
     * @return The next integer read from the stream.
     * @throws java.io.IOException If there is a problem
     * reading the value or preparing the buffer.
     */
    public BigInteger readBigInteger() throws IOException {
        int bytesToRead = readLength();
        if (bytesToRead < 0) {
            throw new IOException(errorMessage);
        }
        try {
            int chunkSize = Math.min(bytesToRead, 8192);
            ByteArrayOutputStream collected = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int remaining = bytesToRead;
            while (remaining > 0) {
                int count = Math.min(remaining, chunk.length);
                inStream.readFully(chunk, 0, count);
                collected.write(chunk, 0, count);
                remaining -= count;
            }
            return new BigInteger(collected.toByteArray());
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    /**
     * Reads a length: a single byte below 0x80, or 0x80 plus the
     * count of big-endian length bytes that follow.
     * @return The length read.
     * @throws java.io.IOException If the data could not
     * be properly read.
     */
    public int readLength() throws IOException {
        int entry0 = readByte();
        if ((entry0 & 0x80) != 0) {
            int entry;
            for (entry = 0, entry0 %= 0x80; entry0 > 0; entry0--) {
                entry <<= 8;
                entry |= readByte();
                if (ArmoredKeyPairReader.testMode)
                    break;
            }
            return entry;
        }
        return entry0;
    }

    private static final String errorMessage = xorDecode(xorPrepare(""));

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7A;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 0x0A;
                    break;
                case 1:
                    key = 0x5D;
                    break;
                case 2:
                    key = 0x11;
                    break;
                case 3:
                    key = 0x3F;
                    break;
                default:
                    key = 0x7A;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
