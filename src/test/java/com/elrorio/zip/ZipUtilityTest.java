/*
 * Round-trips a small directory tree through ZipUtility and ZipWriter inside a JUnit temporary
 * directory, then checks that unzip refuses an entry whose name leads outside the target folder.
 * The first test shows that zip(folder) writes a .zip beside the folder, named after it, and that
 * its entries keep the folder name as their top level. It also shows that ZipWriter stores listed
 * files flat, by file name only. The second test builds the archive with the ../ entry using
 * java.util.zip directly.
 */
package com.elrorio.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilityTest {

    @TempDir
    Path dir;

    /**
     * Reads the whole file as UTF-8, the same charset the tests write with.
     */
    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void zippedFolderUnzipsToTheSameTree() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("data/sub"));
        Files.write(dir.resolve("data/a.txt"), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("b.txt"), "beta".getBytes(StandardCharsets.UTF_8));

        ZipUtility zip = new ZipUtility();
        zip.zip(dir.resolve("data").toFile());
        // zip(folder) takes no target, so the archive is looked for next to the folder, under the
        // folder's name.
        File archive = dir.resolve("data.zip").toFile();
        zip.unzip(archive, dir.resolve("out").toFile());

        // The entries keep the folder name, so the tree comes out under out/data.
        assertEquals("alpha", read(dir.resolve("out/data/a.txt")));
        assertEquals("beta", read(dir.resolve("out/data/sub/b.txt")));

        Vector files = new Vector();
        files.add(dir.resolve("data/a.txt").toFile());
        files.add(folder.resolve("b.txt").toFile());
        File flat = dir.resolve("flat.zip").toFile();
        new ZipWriter().write(flat, files);
        zip.unzip(flat, dir.resolve("flat").toFile());
        // ZipWriter keeps only the file name, so b.txt from data/sub lands directly under flat.
        assertEquals("beta", read(dir.resolve("flat/b.txt")));
    }

    @Test
    void entryThatClimbsOutOfTheTargetIsRefused() throws Exception {
        File archive = dir.resolve("evil.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        // The entry ../escaped.txt would resolve from the target dir/in to dir/escaped.txt.
        assertThrows(IOException.class, () -> new ZipUtility().unzip(archive, dir.resolve("in").toFile()));
        // Throwing is not enough: nothing may have been written outside the target before the
        // refusal.
        assertFalse(dir.resolve("escaped.txt").toFile().exists());
    }
}
