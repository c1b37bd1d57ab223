package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text in an encoding, lines ended with this system's line separator.
 */
public class LineWriter {

    private final OutputStream out;
    private final String encoding;
    private final String separator = System.lineSeparator();

    public LineWriter(OutputStream out, String encoding) {
        this.out = out;
        this.encoding = encoding;
    }

    public void write(String text) throws IOException {
        out.write(encoding == null ? text.getBytes() : text.getBytes(encoding));
    }

    public void writeLine(String line) throws IOException {
        write(line + separator);
    }

    public void safeClose() {
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            // the sink is gone
        }
    }
}
