/*
 * Converts files between LF, CR and CRLF endings into one shared target and reads each result back
 * as ASCII, covering blank lines, a last line with no ending, a lone CR inside CRLF text, and
 * conversion in place.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LineEndingConverterTest {

    @TempDir
    Path dir;

    /**
     * Writes the text as ASCII into the temporary directory and returns that file.
     */
    private File write(String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.US_ASCII)).toFile();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    void convertsEveryLineEndingAndKeepsALastLineWithoutOne() throws Exception {
        LineEndingConverter converter = new LineEndingConverter();
        File target = dir.resolve("out.txt").toFile();

        // Each \n becomes \r, the blank line stays as a second \r, and "three" gets no ending
        // added.
        converter.lfToCr(write("unix.txt", "one\ntwo\n\nthree"), target);
        assertEquals("one\rtwo\r\rthree", read(target));

        converter.crToLf(write("mac.txt", "a\rb\r"), target);
        assertEquals("a\nb\n", read(target));

        // Only the full \r\n pair is replaced, so the lone \r after y stays, giving x\ny\rz\n.
        converter.convertLineEndings(write("dos.txt", "x\r\ny\rz\r\n"), "\r\n", target, "\n");
        assertEquals("x\ny\rz\n", read(target));

        File inPlace = write("same.txt", "p\nq\n");
        converter.lfToCr(inPlace);
        // The one-argument form rewrites its own source, so the file must hold the converted text
        // alone.
        assertEquals("p\rq\r", read(inPlace), "converted in place, not appended");
    }
}
