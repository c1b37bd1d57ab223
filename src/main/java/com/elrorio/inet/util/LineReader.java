package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads lines of text; a line ends at LF, CR or CR LF, whatever the separator of the text. Tells whether the last
 * line read ended with a delimiter (the last line of a text may not).
 */
public class LineReader {

    private final InputStream in;
    private final String separator;
    private boolean delimiter;
    /**
     * A byte read after CR that was not LF, held for the next readLine; -1 when none.
     */
    private int pending = -1;

    public LineReader(InputStream in, String separator) {
        this.in = in;
        this.separator = separator;
    }

    /**
     * @return the next line without its delimiter, or null at the end
     */
    public String readLine() throws IOException {
        // An empty line between two delimiters gives "", not null.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        delimiter = false;
        int c = pending >= 0 ? pending : in.read();
        pending = -1;
        // Only an immediate end gives null; a last line without a delimiter is still returned,
        // with hasDelimiter false.
        if (c == -1) {
            return null;
        }
        while (c != -1) {
            if (c == '\n') {
                delimiter = true;
                break;
            }
            if (c == '\r') {
                delimiter = true;
                // Look one byte ahead so CR LF counts as one delimiter; after a lone CR that byte
                // starts the next line.
                int next = in.read();
                if (next != '\n') {
                    pending = next;
                }
                break;
            }
            line.write(c);
            c = in.read();
        }
        return decode(line.toByteArray());
    }

    private String decode(byte[] bytes) throws UnsupportedEncodingException {
        // Decodes with the platform's default charset.
        return new String(bytes);
    }

    public boolean hasDelimiter() {
        return delimiter;
    }

    public void safeClose() {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to read
        }
    }
}
