package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the FTP clients that the folder sync rests on, which hold before any connection.
 */
class SftpClientTest {

    @TempDir
    Path dir;

    /** FileSyncThread compares this with the server's XMD5 digest: lowercase hex MD5. */
    @Test
    void localChecksumIsTheHexMd5OfTheContent() throws Exception {
        File file = dir.resolve("a.txt").toFile();
        Files.write(file.toPath(), "abc".getBytes("US-ASCII"));
        SftpClient client = new FtpClient("localhost", "user", "secret");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", client.getLocalChecksum(file));
    }

    /** A download is refused when its local name leads out of the local folder. */
    @Test
    void downloadOutsideTheLocalFolderIsRefused() throws Exception {
        File local = Files.createDirectory(dir.resolve("local")).toFile();
        SftpClient client = new SftpClient("localhost", "user", "secret");
        client.uploadFile(local);
        NestedException e = assertThrows(NestedException.class, () -> client.resolvePath("../outside", "file"));
        assertEquals("Invalid local path: " + new File(local, "../outside").getPath(), e.getMessage());
        assertFalse(dir.resolve("outside").toFile().exists());
    }
}
