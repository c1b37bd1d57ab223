package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Stream helpers.
 */
public final class IOTools {

    private static final int BUFFER_SIZE = 8192;

    private IOTools() {
    }

    /** Closes the stream, if any, ignoring an error in closing. */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is given up
        }
    }

    /** An {@link IOException} caused by the given error. */
    public static IOException ioException(Throwable cause) {
        // The cause's text becomes the message; a null cause gives a null message.
        IOException e = new IOException(cause == null ? null : cause.toString());
        e.initCause(cause);
        return e;
    }

    /** Copies the input to its end into the output; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            total += n;
        }
        // Flushes the output but leaves both streams open.
        out.flush();
        return total;
    }

    /**
     * Reads one byte.
     * @throws EOFException at the end of the stream
     */
    public static int read(InputStream in) throws IOException {
        // Returns 0 to 255; the end of the stream becomes an exception instead of -1.
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Fills the array range from the stream.
     * @throws EOFException if the stream ends before
     */
    public static void read(byte[] buffer, int offset, int length, InputStream in) throws IOException {
        Assert.isValidArray(buffer, offset, length);
        while (length > 0) {
            // read may fill less than asked, so this loops until the range is full.
            int n = in.read(buffer, offset, length);
            if (n == -1) {
                throw new EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    /** Fills the whole array from the stream. */
    public static void read(byte[] buffer, InputStream in) throws IOException {
        read(buffer, 0, buffer.length, in);
    }

    /** Fills the array from the offset to its end. */
    public static void read(byte[] buffer, int offset, InputStream in) throws IOException {
        read(buffer, offset, buffer.length - offset, in);
    }

    /** Appends the given number of bytes from the stream to the buffer. */
    public static void read(Buffer buffer, int length, InputStream in) throws IOException {
        Assert.greaterOrEqual(length, 0L, "length");
        // Read in full before appending, so a stream that ends early leaves the buffer unchanged.
        byte[] bytes = new byte[length];
        read(bytes, in);
        buffer.append(bytes);
    }

    /**
     * Appends bytes from the stream to the buffer up to the terminator
     * sequence, or to the end of the stream.
     * @param keepTerminator whether the terminator is appended too
     * @return the last byte read, or -1 if the stream ended before any byte
     */
    public static int readSequence(InputStream in, Buffer buffer, byte[] terminator, boolean keepTerminator)
            throws IOException {
        int start = buffer.getLength();
        int last = -1;
        for (int b; (b = in.read()) != -1; ) {
            last = b;
            buffer.append((byte) b);
            // Only bytes appended by this call can form the terminator, so earlier content in the
            // buffer never ends the read.
            if (terminator.length > 0 && buffer.getLength() - start >= terminator.length
                    && buffer.endsWith(terminator)) {
                if (!keepTerminator) {
                    buffer.setLength(buffer.getLength() - terminator.length);
                }
                // Returns the terminator's last byte.
                return last;
            }
        }
        // At the end of the stream without a terminator, every byte read stays in the buffer.
        return last;
    }

    /**
     * Appends characters from the reader to the buffer up to the terminator
     * sequence, or to the end of the stream.
     * @param keepTerminator whether the terminator is appended too
     * @return the last character read, or -1 if the stream ended before any
     */
    public static int readSequence(Reader in, StringBuffer buffer, String terminator, boolean keepTerminator)
            throws IOException {
        int start = buffer.length();
        int last = -1;
        for (int c; (c = in.read()) != -1; ) {
            last = c;
            buffer.append((char) c);
            int length = buffer.length();
            // As in the byte version, only characters appended by this call can form the
            // terminator.
            if (terminator.length() > 0 && length - start >= terminator.length()
                    && buffer.substring(length - terminator.length()).equals(terminator)) {
                if (!keepTerminator) {
                    buffer.setLength(length - terminator.length());
                }
                return last;
            }
        }
        return last;
    }

    /** The whole content of the file. */
    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // An error in closing after a successful read is ignored.
            close(in);
        }
    }

    /** The whole content of the file, as text in the named character set. */
    public static String readFile(File file, String charsetName) throws IOException {
        // The whole file is read before decoding; an unknown charset name throws
        // UnsupportedEncodingException.
        return new String(readFile(file), charsetName);
    }

    /** Writes the bytes as the whole content of the file. */
    public static void writeFile(File file, byte[] data) throws IOException {
        // Replaces any existing content of the file.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Unlike close(Closeable), an error in closing is thrown, since the data may not all
            // have been written.
            out.close();
        }
    }

    /** Writes the text in the named character set as the whole content of the file. */
    public static void writeFile(File file, String text, String charsetName) throws IOException {
        writeFile(file, text.getBytes(charsetName));
    }
}
