/*
 * Walks a ByteBuffer from its front: each nextToken call scans from the current position with
 * delimiterAt, returns the span before the next delimiter and moves past it. When delimiters are
 * returned too, a pending flag makes the following call return the delimiter just skipped.
 * Position and that flag carry all the state between calls.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} at its delimiters. Empty tokens (two
 * delimiters next to each other) are returned too.
 */
public class ByteBufferTokenizer implements Enumeration {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean sequence;
    private final boolean returnDelimiters;
    /**
     * Start of the next token. It is set to length + 1 once the last token has been returned,
     * which ends hasMoreElements.
     */
    private int position;
    private boolean delimiterNext;

    /** Splits at each of the delimiter bytes. */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false);
    }

    /**
     * @param sequence whether the delimiter is the whole byte sequence rather
     *          than each of its bytes
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence) {
        this(buffer, delimiter, sequence, false);
    }

    /**
     * @param returnDelimiters whether the delimiters are returned as tokens too
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence, boolean returnDelimiters) {
        Assert.notNull(buffer);
        Assert.isTrue(delimiter != null && delimiter.length > 0, "delimiter");
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.sequence = sequence;
        this.returnDelimiters = returnDelimiters;
    }

    public boolean hasMoreElements() {
        // Allowing position equal to the length yields a final empty token, so an empty buffer
        // gives one empty token, and a,b, with delimiter , gives a, b and an empty token.
        return position <= buffer.length() || delimiterNext;
    }

    public Object nextElement() {
        return nextToken();
    }

    public ByteBuffer nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        byte[] bytes = buffer.toByteArray();
        int length = bytes.length;
        if (delimiterNext) {
            delimiterNext = false;
            int size = sequence ? delimiter.length : 1;
            // The delimiter lies just before position, since the previous call moved past it; its
            // size is the whole sequence or one byte.
            return buffer.getBuffer(position - size, position);
        }
        int end = position;
        int size = 0;
        while (end < length) {
            size = delimiterAt(bytes, end);
            if (size > 0) {
                break;
            }
            end++;
        }
        ByteBuffer token = buffer.getBuffer(position, end);
        if (end < length) {
            position = end + size;
            delimiterNext = returnDelimiters;
        } else {
            position = length + 1;
        }
        return token;
    }

    /**
     * Returns the length matched at index, or 0. In sequence mode that is the whole delimiter,
     * failing when too few bytes remain. Otherwise it is one byte equal to any of the delimiter
     * bytes.
     */
    private int delimiterAt(byte[] bytes, int index) {
        if (sequence) {
            if (index + delimiter.length > bytes.length) {
                return 0;
            }
            for (int i = 0; i < delimiter.length; i++) {
                if (bytes[index + i] != delimiter[i]) {
                    return 0;
                }
            }
            return delimiter.length;
        }
        for (int i = 0; i < delimiter.length; i++) {
            if (bytes[index] == delimiter[i]) {
                return 1;
            }
        }
        return 0;
    }
}
