/*
 * Round-trips a small text file through GzipCompressor. compress writes a .gz file beside the
 * source, decompress unpacks it into a folder under the original name, and the unpacked bytes must
 * equal the original ones exactly.
 */
package com.elrorio.compression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GzipCompressorTest {

    // as GzipFileAction and GunzipFileAction call it: gzip a file, then gunzip it into a folder
    @Test
    void aGzippedFileGunzipsBackToItsBytes(@TempDir File dir) throws Exception {
        File source = new File(dir, "orders.csv");
        byte[] text = "id;qty\n1;42\n2;7\n".getBytes("UTF-8");
        Files.write(source.toPath(), text);
        GzipCompressor gzip = new GzipCompressor();

        gzip.compress(source);
        // compress gets only the source, and its output is expected next to it with .gz appended.
        File packed = new File(dir, "orders.csv.gz");
        assertTrue(packed.length() > 0);
        File out = new File(dir, "out");
        // The out folder does not exist yet, so decompress itself must produce it for the read
        // below to succeed.
        gzip.decompress(packed, out);

        assertArrayEquals(text, Files.readAllBytes(new File(out, "orders.csv").toPath()));
    }
}
