/*
 * Checks that files created by XmlFileFactory with a FileResourceManager save and load data
 * through that manager's transactions. Each write is committed into the real file before it
 * returns, and a new file object from a new factory reads the latest write. The manager is started
 * before each test and stopped after it.
 */
package com.elrorio.util.serialization;

import org.apache.commons.transaction.file.FileResourceManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TransactedFileTest {

    @TempDir
    File dir;

    /**
     * A new manager is created for each test and shared by every file the test creates.
     */
    private FileResourceManager manager;

    @BeforeEach
    void start() throws Exception {
        // the store is the root: the sources name their files by full path
        manager = new FileResourceManager("/", new File(dir, "work").getPath(), false, new JdkLoggerFacade("test"));
        manager.start();
    }

    @AfterEach
    void stop() throws Exception {
        manager.stop(FileResourceManager.SHUTDOWN_MODE_NORMAL);
    }

    @Test
    void fileOfTheFactoryGivesBackWhatWasStoredThroughItsTransactions() throws Exception {
        File data = new File(dir, "config.xml");
        DataFile<List<String>> file = new XmlFileFactory<List<String>>(manager, null, null).create(data.getAbsolutePath());
        // Nothing has been written yet, so the file is not available.
        assertFalse(file.isAvailable());

        file.write(new ArrayList<String>(Arrays.asList("a", "b")));
        // The write has committed by the time it returns, since the file already exists on disk.
        assertTrue(data.isFile(), "the transaction is committed into the file");
        file.write(new ArrayList<String>(Arrays.asList("c")));

        // The second write replaced the first, so a reader built from scratch gets only the last
        // list.
        assertEquals(Arrays.asList("c"), new XmlFileFactory<List<String>>(manager, null, null).create(data.getAbsolutePath()).read());
    }
}
