package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a stream, one byte at a time, so that the stream can be
 * read on after a line. The bytes of a line are decoded in the platform's
 * character set.
 */
public class LineReader {

    /**
     * The default delimiter: a single line feed.
     */
    private static final byte[] LF = {'\n'};

    private final InputStream in;
    private final byte[] delimiter;
    private final boolean stripReturn;
    /**
     * Set by each readLine; false before the first.
     */
    private boolean delimiterRead;

    /** Lines end at a line feed; a carriage return before it is dropped. */
    public LineReader(InputStream in) {
        this(in, LF, true);
    }

    /** Lines end at the given character sequence. */
    public LineReader(InputStream in, char[] delimiter) {
        this(in, toBytes(delimiter), false);
    }

    private LineReader(InputStream in, byte[] delimiter, boolean stripReturn) {
        Assert.notNull(in);
        // A delimiter needs at least one byte.
        Assert.isTrue(delimiter.length > 0, "delimiter");
        this.in = in;
        this.delimiter = delimiter;
        this.stripReturn = stripReturn;
    }

    private static byte[] toBytes(char[] chars) {
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        return bytes;
    }

    /**
     * The next line, without its delimiter; null at the end of the stream.
     */
    public String readLine() throws IOException {
        Buffer line = new Buffer(80);
        // -1 means the stream is at its end, so there is no line.
        if (IOTools.readSequence(in, line, delimiter, true) == -1) {
            return null;
        }
        // The last line of a stream may have no delimiter; then nothing is cut off.
        delimiterRead = line.endsWith(delimiter);
        byte[] bytes = line.toByteArray();
        int length = delimiterRead ? bytes.length - delimiter.length : bytes.length;
        // Only in line-feed mode, and only one carriage return: "a\r\r\n" gives "a\r". A last line
        // ending in "\r" without a line feed loses it too.
        if (stripReturn && length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length);
    }

    /** Whether the last line read ended with the delimiter (the last line of a stream may not). */
    public boolean hasDelimiter() {
        return delimiterRead;
    }
}
