package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a stream, one byte at a time, so that the stream can be
 * read on after a line. The bytes of a line are decoded in the platform's
 * character set.
 */
public class LineReader {

    private static final byte[] LF = {'\n'};

    private final InputStream in;
    private final byte[] delimiter;
    private final boolean stripReturn;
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
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        delimiterRead = false;
        int matched = 0;
        boolean any = false;
        for (int b; (b = in.read()) != -1; ) {
            any = true;
            line.write(b);
            if ((byte) b == delimiter[matched]) {
                if (++matched == delimiter.length) {
                    delimiterRead = true;
                    break;
                }
            } else {
                matched = fallback(matched, (byte) b);
            }
        }
        if (!any) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = delimiterRead ? bytes.length - delimiter.length : bytes.length;
        if (stripReturn && length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length);
    }

    /** Length of the longest delimiter prefix that ends the matched bytes followed by b. */
    private int fallback(int matched, byte b) {
        for (int k = matched; k > 0; k--) {
            int i = 0;
            while (i < k - 1 && delimiter[matched - k + 1 + i] == delimiter[i]) {
                i++;
            }
            if (i == k - 1 && delimiter[k - 1] == b) {
                return k;
            }
        }
        return 0;
    }

    /** Whether the last line read ended with the delimiter (the last line of a stream may not). */
    public boolean hasDelimiter() {
        return delimiterRead;
    }
}
