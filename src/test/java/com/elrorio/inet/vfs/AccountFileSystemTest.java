/*
 * Builds an account's file system the way the server does, then checks how virtual paths, mount
 * permissions, listings and the session's permission rules behave on it. fileSystemOf turns each
 * of the account's resource descriptors into a root VirtualFile through a
 * LocalFileDescriptorProvider whose resolver returns names unchanged, and joins the roots in a
 * MountRouter. alice supplies a home mount at "/" and a read-only mount at "/inbox", both under
 * the temporary folder, so each test works on a fresh file system of its own.
 */
package com.elrorio.inet.vfs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.FileInfo;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An account's virtual paths mapped onto real folders, as the server builds its file system:
 * descriptors of the account, made into files by the local provider, joined by the mount router.
 */
class AccountFileSystemTest {

    /**
     * JUnit makes a fresh empty folder for each test, and every real mount folder lives under it,
     * so files written by one test never reach another.
     */
    @TempDir
    Path tmp;

    /**
     * The nine flags are passed by position; the tests show that a mount with them refuses
     * deleting files and folders, creating folders and taking a renamed file, while its files can
     * still be read.
     */
    private static final AccessPermissions READ_ONLY =
        new AccessPermissions(true, false, false, false, true, true, false, false, true);

    /**
     * Every descriptor must be accepted by the provider, and this is asserted, so a descriptor the
     * provider cannot handle fails the test here; the roots keep the account's resource order when
     * handed to the router.
     */
    private FileSystem fileSystemOf(Account account) throws Exception {
        // the server's resolver maps configured folder names; here each names itself
        VirtualFileFactory factory = new LocalFileDescriptorProvider(new UnaryFunction<String, String>() {
            public String evaluate(String path) {
                return path;
            }
        });
        VirtualFileDescriptor[] resources = account.getResources();
        VirtualFile[] roots = new VirtualFile[resources.length];
        for (int i = 0; i < resources.length; i++) {
            assertTrue(factory.accepts(resources[i]));
            roots[i] = factory.create(resources[i]);
        }
        return new MountRouter(roots);
    }

    private Account alice() {
        // The home mount takes the default permissions, which the tests show allow writing and
        // deleting; the first test relies on the "in" folder existing once the file system is
        // built, though nothing creates it beforehand.
        VirtualFileDescriptor home = new VirtualLocalFileDescriptor("/", new AccessPermissions(), tmp.resolve("home").toString(), true);
        VirtualFileDescriptor inbox = new VirtualLocalFileDescriptor("/inbox", READ_ONLY, tmp.resolve("in").toString(), true);
        // an account as the store hands it on: with the hash of its password
        return new Account("Alice", "alice", new byte[]{1, 2, 3}, new VirtualFileDescriptor[]{home, inbox}, null);
    }

    /**
     * Writes from offset 0 and closes the stream before returning, so the caller can read the real
     * file straight afterwards.
     */
    private static void write(VirtualFile file, String text) throws IOException {
        try (OutputStream out = file.getOutputStream(0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void virtualPathsLandInTheirMountsRealFolders() throws Exception {
        FileSystem fs = fileSystemOf(alice());
        assertTrue(Files.isDirectory(tmp.resolve("in")), "a missing mount folder is made");

        // A path at the root lands in the home mount: "/notes.txt" becomes home/notes.txt under
        // the temporary folder.
        write(fs.getFile("/notes.txt"), "hello");
        assertEquals("hello", Files.readString(tmp.resolve("home/notes.txt")));

        Files.writeString(tmp.resolve("in/report.txt"), "figures");
        // Given without a leading slash, the path still resolves into the inbox mount's real
        // folder.
        VirtualFile report = fs.getFile("inbox/report.txt");
        assertEquals(tmp.resolve("in/report.txt").toFile().getAbsolutePath(), ((LocalVirtualFile) report).getRealPath());
        // Reading from offset 3 of "figures" skips "fig" and leaves "ures".
        try (InputStream in = report.getInputStream(3)) {
            assertEquals("ures", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        Set<String> names = new HashSet<String>();
        for (FileInfo info : fs.listFiles(fs.getRoot())) {
            names.add(info.getName());
        }
        // The root listing holds the home folder's "." entry, the home file and the inbox mount
        // point; the mount is listed by name although no "inbox" folder exists under home.
        assertEquals(Set.of(".", "inbox", "notes.txt"), names);
    }

    @Test
    void aMountsPermissionsAreEnforcedOnItsFiles() throws Exception {
        FileSystem fs = fileSystemOf(alice());
        Files.writeString(tmp.resolve("in/report.txt"), "figures");
        Files.writeString(tmp.resolve("home/mine.txt"), "draft");

        // Deleting a file or a folder and creating a folder under the read-only inbox each throw
        // SecurityException, and each check is followed by proof that the real folder is
        // unchanged.
        assertThrows(SecurityException.class, () -> fs.getFile("/inbox/report.txt").delete(false));
        assertTrue(Files.exists(tmp.resolve("in/report.txt")));
        Files.createDirectories(tmp.resolve("in/old"));
        assertThrows(SecurityException.class, () -> fs.getFile("/inbox/old").delete(true));
        assertTrue(Files.exists(tmp.resolve("in/old")));
        assertThrows(SecurityException.class, () -> fs.getFile("/inbox/new").createDirectory());
        assertFalse(Files.exists(tmp.resolve("in/new")));
        // Renaming a home file into the inbox fails as an IOException rather than a
        // SecurityException, and the source file stays where it was.
        assertThrows(IOException.class, () -> fs.getFile("/mine.txt").rename(fs.getFile("/inbox/mine.txt")));
        assertTrue(Files.exists(tmp.resolve("home/mine.txt")));

        fs.getFile("/mine.txt").delete(false);
        assertFalse(Files.exists(tmp.resolve("home/mine.txt")), "the home mount allows deletion");
    }

    @Test
    void listingShowsOnlyWhatTheMountAllows() throws Exception {
        // With the fifth flag false, this mount lists its sub-folder but not file.txt, so the
        // listing filters entries instead of failing.
        AccessPermissions foldersOnly = new AccessPermissions(true, true, true, true, false, true, true, true, true);
        Files.createDirectories(tmp.resolve("box/sub"));
        Files.writeString(tmp.resolve("box/file.txt"), "x");
        Account bob = new Account("Bob", "bob", new char[0], new VirtualFileDescriptor[]{
            new VirtualLocalFileDescriptor("/", foldersOnly, tmp.resolve("box").toString(), true)}, null);
        FileSystem fs = fileSystemOf(bob);
        Set<String> names = new HashSet<String>();
        for (FileInfo info : fs.listFiles(fs.getRoot())) {
            names.add(info.getName());
        }
        assertEquals(Set.of(".", "sub"), names);
    }

    @Test
    void deniedMountIsNotReachable() throws Exception {
        VirtualFileDescriptor home = new VirtualLocalFileDescriptor("/", new AccessPermissions(), tmp.resolve("home").toString(), true);
        // This descriptor uses the longer constructor with two extra flags, false then true; with
        // them the "/secret" mount cannot be reached, and a path below it raises
        // PathNotFoundException rather than a permission error.
        VirtualFileDescriptor secret = new VirtualLocalFileDescriptor("/secret", new AccessPermissions(), false, true, tmp.resolve("s").toString(), true);
        FileSystem fs = fileSystemOf(new Account("C", "c", new char[0], new VirtualFileDescriptor[]{home, secret}, null));
        assertThrows(PathNotFoundException.class, () -> fs.getFile("/secret/x"));
    }

    @Test
    void readAndWriteRequestsAreDeniedByTheBoundRules() throws Exception {
        Account account = alice();
        VirtualFile file = fileSystemOf(account).getFile("/inbox/report.txt");
        CommonEventContext session = new CommonEventContext();
        // no rule bound: allowed
        new FileReadRequest(session, account, file, 0L).dispatch();
        // The bound rule denies a read only when the mount's isFileUploadingAllowed flag is false
        // and the offset is positive, so offset 0 passes and offset 5 on the read-only inbox
        // raises ReadQuotaExceededException from dispatch.
        session.bind(FileReadRequest.class, new UploadHandler() {
            public void handle4(FileReadRequest request) {
                if (!request.getFile().getAccessPermissions().isFileUploadingAllowed() && request.getOffset() > 0) {
                    request.setDenied(new ReadQuotaExceededException());
                }
            }
        });
        new FileReadRequest(session, account, file, 0L).dispatch();
        assertThrows(ReadQuotaExceededException.class, () -> new FileReadRequest(session, account, file, 5L).dispatch());
        // The write rule denies any write to a mount whose isFileUploadingAllowed flag is false;
        // the sender receives a PermissionException, and it is the very UploadNotAllowedException
        // that the handler set.
        session.bind(FileWriteRequest.class, new DeleteHandler() {
            public void handle6(FileWriteRequest request) {
                if (!request.getFile().getAccessPermissions().isFileUploadingAllowed()) {
                    request.setDenied(new UploadNotAllowedException());
                }
            }
        });
        PermissionException denied = assertThrows(PermissionException.class, () -> new FileWriteRequest(session, account, file, 0L).dispatch());
        assertTrue(denied instanceof UploadNotAllowedException);
    }
}
