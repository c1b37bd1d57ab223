package com.elrorio.inet.hostkeys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines off a stream one byte at a time, so that nothing after the line is taken from
 * the stream (the binary packets that follow an SSH identification line).
 */
public final class ByteReader {

    private ByteReader() {
    }

    /**
     * @return the next line without its end (LF or CR LF), its bytes read as ISO-8859-1; null at
     *         the end of the stream
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reading byte by byte leaves everything after the LF in the stream; a buffered reader
        // would take it.
        while ((b = in.read()) >= 0 && b != '\n') {
            line.write(b);
        }
        // A last line without an LF is still returned. Null comes only when the stream ends before
        // any byte.
        if (b < 0 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
