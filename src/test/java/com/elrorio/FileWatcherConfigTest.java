/*
 * Checks the age filter of the delete setting: with it on and a limit of five days, a file ten
 * days old is deleted and a new one is kept.
 */
package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileWatcherConfigTest {

    // the "delete files older than" setting of the delete actions: only the old file goes
    @Test
    void theAgeFilterDeletesOnlyFilesOlderThanTheDays(@TempDir File dir) throws Exception {
        File old = new File(dir, "old.log");
        File fresh = new File(dir, "fresh.log");
        Files.write(old.toPath(), new byte[] {1});
        Files.write(fresh.toPath(), new byte[] {2});
        // 10 × 24 × 3600 × 1000 = 864,000,000 ms, ten days before now; 10L makes the product a
        // long, like currentTimeMillis.
        old.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        FileWatcherConfig files = new FileWatcherConfig();
        files.setFilterByAge(true);
        files.setMaxAgeDays(5);

        // Both files go through the same delete call, so only the age filter decides which one is
        // removed.
        files.delete(old);
        files.delete(fresh);

        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
