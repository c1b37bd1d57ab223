package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LineWriterTest {

    /** A text mode transfer: each line read goes out with the separator asked for, the last one as it was. */
    @Test
    void linesGetTheSeparatorAskedFor() throws Exception {
        // Input mixes CRLF, CR and LF endings and ends without one; each of the three ends a line.
        LineReader reader = new LineReader(new ByteArrayInputStream("a\r\nb\rc\nd".getBytes()), "\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LineWriter writer = new LineWriter(out, "\r\n");
        String line;
        while ((line = reader.readLine()) != null) {
            // Only lines that ended with a delimiter get the new one, so d goes out bare.
            if (reader.hasDelimiter()) {
                writer.writeLine(line);
            } else {
                writer.write(line);
            }
        }
        writer.safeClose();
        assertEquals("a\r\nb\r\nc\r\nd", out.toString());
    }
}
