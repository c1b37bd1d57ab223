package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text, lines ended with the line separator given (this system's when none is).
 */
public class LineWriter {

    private final OutputStream out;
    private final String separator;

    public LineWriter(OutputStream out, String separator) {
        this.out = out;
        this.separator = separator != null ? separator : System.lineSeparator();
    }

    public void write(String text) throws IOException {
        // Encoded with the platform's default charset; nothing is flushed before safeClose.
        out.write(text.getBytes());
    }

    public void writeLine(String line) throws IOException {
        write(line + separator);
    }

    /**
     * Flushes before closing; an IOException from either is dropped.
     */
    public void safeClose() {
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            // the sink is gone
        }
    }
}
