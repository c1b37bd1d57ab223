package com.elrorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.inet.mft.resources.FileTransferResource;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;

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

    /**
     * A sync of direction 0 (FileSyncThread: the local folder is its source, it deletes the
     * server's extra files) finds the local files the server lacks; its FileTransferThread
     * uploads them.
     */
    @Test
    void syncOfDirectionZeroUploadsTheLocalFilesTheServerLacks() throws Exception {
        File local = dir.toFile();
        Files.write(dir.resolve("a.txt"), "abc".getBytes("US-ASCII"));
        List<String> calls = new ArrayList<String>();
        ConnectionProfile profile = new ConnectionProfile("localhost", "user", "secret", "/in/") {
            @Override
            public RemoteFileSystem createConnection() {
                return new SftpClient("localhost", "user", "secret") {
                    protected void connectClient() {}
                    protected void disconnectClient() {}
                    protected String currentDirectory() { return "/"; }
                    protected void enterDirectory(String path) {}
                    protected void download(File file, String remote, long offset) { calls.add("download " + remote); }
                    protected void upload(File file, String remote, long offset) { calls.add("upload " + remote); }
                };
            }
        };
        TransferEngine engine = new TransferEngine();
        FileSyncThread sync = new FileSyncThread(new ThreadGroup("sync"), engine, profile, local, 0);
        sync.localFiles.add(new FileInfo2("a.txt", "", 3, new Date(), null, false));

        FileTransferThread transfer = new FileTransferThread(new ThreadGroup("transfer"), "t", profile, local,
            sync.computeDifferences(), 0, engine);
        transfer.prepare();
        transfer.process();
        // (PathUtils.normalizeSlashes, with its hidden strings, spreads slashes through the name)
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("upload "), calls.get(0));
    }

    /**
     * A proxied remote file written from a position on (a resumed upload) keeps the remote
     * file's part before it, as a local file does.
     */
    @Test
    void remoteFileWrittenFromAPositionKeepsItsPartBefore() throws Exception {
        List<String> uploaded = new ArrayList<String>();
        SftpClient client = remoteAbcdef(uploaded);
        ResourceDescriptor descriptor = () -> "ftp";
        ResourcePool pool = new ResourcePool() {
            public Resource allocateResource(ResourceDescriptor d) {
                return new FileTransferResource(d, client);
            }
            public void releaseResource(Resource resource) {
            }
        };
        RemoteFile file = new RemoteFile(
            new VirtualRemoteFileDescriptor("/f.txt", new AccessPermissions(), false, false, "ftp"), descriptor, pool, "f.txt");
        try (OutputStream out = file.getOutputStream(3)) {
            out.write("XY".getBytes("US-ASCII"));
        }
        assertEquals(List.of("f.txt=abcXY"), uploaded);
    }

    /** Bytes written with append go after the remote file's content. */
    @Test
    void bytesWrittenWithAppendExtendTheRemoteFile() throws Exception {
        List<String> uploaded = new ArrayList<String>();
        SftpClient client = remoteAbcdef(uploaded);
        client.writeBytes("XY".getBytes("US-ASCII"), "f.txt", true);
        assertEquals(List.of("f.txt=abcdefXY"), uploaded);
    }

    /**
     * A sync's SFTP connection (type 3) connects through the SFTP file client, whose licence check
     * refuses it (no licence installed).
     */
    @Test
    void sftpConnectionGoesToTheSftpFileClient() throws Exception {
        ConnectionProfile profile = new ConnectionProfile("localhost", "user", "secret");
        profile.setProtocol(ConnectionProfile.TYPE_HTTP);
        SftpSession session = (SftpSession) profile.createConnection();
        RuntimeException e = assertThrows(RuntimeException.class, session::connectClient);
        assertEquals(RemoteFileClient.class.getName(), e.getStackTrace()[0].getClassName());
    }

    /** Records sorted by date or by time where one has no date: that one comes first. */
    @Test
    void recordsSortByDateWhenOneHasNone() {
        FileRecord dated = new FileRecord();
        dated.setDate(new Date(1000));
        FileRecord undated = new FileRecord();
        undated.setDate(null);
        List<FileRecord> byDate = new ArrayList<FileRecord>(List.of(dated, undated));
        byDate.sort(new DateComparator());
        List<FileRecord> byTime = new ArrayList<FileRecord>(List.of(dated, undated));
        byTime.sort(new TimestampComparator());
        assertEquals(List.of(undated, dated), byDate);
        assertEquals(List.of(undated, dated), byTime);
    }

    /** Records sorted by name where one has none: that one comes first. */
    @Test
    void recordsSortByNameWhenOneHasNone() {
        FileRecord named = new FileRecord();
        named.setFilename("a.txt");
        FileRecord unnamed = new FileRecord();
        List<FileRecord> records = new ArrayList<FileRecord>(List.of(named, unnamed));
        records.sort(new NameComparator());
        assertEquals(List.of(unnamed, named), records);
    }

    /** A client whose remote files hold "abcdef" and which records each upload as name=content. */
    private static SftpClient remoteAbcdef(List<String> uploaded) {
        return new SftpClient("localhost", "user", "secret") {
            protected long size(String name) {
                return 6L;
            }
            protected void download(File file, String remote, long offset) throws Exception {
                Files.write(file.toPath(), "abcdef".getBytes("US-ASCII"));
            }
            protected void upload(File file, String remote, long offset) throws Exception {
                uploaded.add(remote + "=" + new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
            }
        };
    }
}
