package com.elrorio.inet.mft.management.server;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ServerApplicationTest {

    @TempDir
    File folder;

    /**
     * The server's start from its main in a folder of its own: the name of its data folder is a hidden (empty)
     * string, so creating it fails on the folder itself, which main logs as severe before the server is created.
     */
    @Test
    void mainStopsAtItsHiddenDataFolderName() throws Exception {
        // Runs in its own JVM with the test's class path and the temporary folder as working
        // directory. Any folder it makes lands where the test can count it.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), ServerApplication.class.getName())
                .directory(folder).redirectErrorStream(true).start();
        // A start that hangs fails here after a minute instead of blocking the run.
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        String log = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        // The exit code is 0 although startup failed, because main logs the error instead of
        // ending with another status.
        assertEquals(0, server.exitValue(), log);
        assertTrue(log.contains("SEVERE"), log);
        // The failing path is the working folder itself, given as its canonical path.
        assertTrue(log.contains("java.io.IOException: " + folder.getCanonicalPath()), log);
        assertTrue(log.contains("at com.elrorio.util.FileTools.createDirectory"), log);
        // Nothing at all is created in the folder.
        assertEquals(0, folder.list().length);
    }

    /** The launcher's heartbeat: its file's cipher key is hidden (empty), so it prints its (hidden) message and its class, writing nothing. */
    @Test
    void launcherStopsAtItsHiddenKeys() throws Exception {
        File heartbeat = new File(folder, "heartbeat");
        // System.out is process-wide, so it is swapped to capture the output and restored in
        // finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ServerLauncher.main(new String[]{heartbeat.getPath()});
        } finally {
            System.setOut(out);
        }
        // Exactly one line is printed: the class as Class.toString gives it.
        assertEquals(ServerLauncher.class + System.lineSeparator(), printed.toString("UTF-8"));
        assertFalse(heartbeat.exists());
    }

    /** The audit log restore stops while its class loads: its option names are hidden (empty) strings. */
    @Test
    void backupLogStopsAtItsHiddenOptionNames() {
        // The class fails in its static initializer, so main's arguments are never read.
        ExceptionInInitializerError stop = assertThrows(ExceptionInInitializerError.class,
                () -> BackupLogApplication.main(new String[]{"-domain", "d"}));
        assertInstanceOf(IllegalArgumentException.class, stop.getCause());
    }
}
