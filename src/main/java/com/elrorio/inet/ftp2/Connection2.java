package com.elrorio.inet.ftp2;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

/**
 * An FTP session in terms of files and folders, over an {@link FtpClient}: connects and logs in,
 * moves files and whole folders both ways (resuming, retrying, checking checksums), and tells
 * its {@link EventVisitor}s what happens.
 */
public class Connection2 {

    /**
     * The reply must contain the local file's MD5 as lowercase hex for verifyChecksum to pass.
     */
    private static final String CHECKSUM_COMMAND = "XMD5";

    private final SocketFtpConnection control = new SocketFtpConnection();
    /**
     * The client shares the control connection above, so settings made on control (such as
     * timeouts) act on the client's session.
     */
    private final FtpClient client = new FtpClient(control, new SocketFtpConnection());
    private final Vector visitors = new Vector();
    private String host;
    private String user;
    private String password;
    private int port = 21;
    private File localDirectory = new File(".");
    private boolean debugLogging;
    private PrintStream logStream;
    private boolean retryEnabled;
    private String remoteTarget;

    public Connection2() {
        // Registered in the no-argument constructor; the other constructor calls this() so its
        // instances relay events too.
        client.addListener(new BaseFtpClient.Listener() {
            public void onEvent(EventObject event) {
                relay(event);
            }
        });
    }

    public Connection2(String host, String user, String password, int port) {
        this();
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassive(boolean passive) {
        client.setPassive(passive);
    }

    /**
     * When enabled, an upload that fails is tried once more, going on from what reached the server.
     */
    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /**
     * The remote folder that uploads go to (null: the current directory).
     */
    public void setRemoteTarget(String remoteTarget) {
        this.remoteTarget = remoteTarget;
    }

    /**
     * Sets one of the client's switches by its name: passive, auto (text or binary by the file's
     * type), debug (the dialogue to the log stream).
     */
    public void setFlag(String flag, boolean value) throws FtpException {
        if ("passive".equalsIgnoreCase(flag)) {
            setPassive(value);
        } else if ("auto".equalsIgnoreCase(flag)) {
            setAuto(value);
        } else if ("debug".equalsIgnoreCase(flag)) {
            setDebugLogging(value);
        } else {
            throw new FtpException("unknown flag " + flag);
        }
    }

    /**
     * Writes the dialogue with the server to the log stream.
     */
    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
        // The trace stream is set only when debug is on and a log stream exists; this method and
        // setLogStream both recompute it, so they may be called in either order.
        client.setTraceStream(debugLogging ? logStream : null);
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
        client.setTraceStream(debugLogging ? logStream : null);
    }

    public void setEchoEnabled(boolean echoEnabled) {
        setDebugLogging(echoEnabled);
    }

    public void setOutput(PrintStream output) {
        setLogStream(output);
    }

    public void setTimeout(int timeout) {
        // Both the control connection and the client get the same value for reading and writing.
        control.setReadTimeout(timeout);
        control.setWriteTimeout(timeout);
        client.setReadTimeout(timeout);
        client.setWriteTimeout(timeout);
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public PrintStream getDebugStream() {
        return logStream;
    }

    public void addListener(EventVisitor visitor) {
        visitors.addElement(visitor);
    }

    public void removeListener(EventVisitor visitor) {
        visitors.removeElement(visitor);
    }

    public void setAscii() throws FtpException {
        // Auto is switched off first so that the fixed type applies to every file instead of being
        // chosen per file.
        client.setAutoTransferType(false);
        client.setTransferType(1);
    }

    public void setAlternateMode() throws FtpException {
        setAscii();
    }

    public void setDefaultMode() throws FtpException {
        setBinary();
    }

    public void setBinary() throws FtpException {
        client.setAutoTransferType(false);
        client.setTransferType(2);
    }

    /**
     * Chooses text or binary for each file from its type.
     */
    public void setAuto(boolean auto) {
        client.setAutoTransferType(auto);
    }

    public void connect() throws FtpException {
        client.setHost(host);
        client.setPort(port);
        client.setUser(user, password, null);
        client.connect();
        // Fired only after connect returns; a failed connect throws and no login event is sent.
        fire(new LoginEvent(this, user, host));
    }

    public void disconnect() {
        client.disconnect();
    }

    /**
     * Logs in again as another user (with the password set), on the open connection.
     */
    public void sendUser(String user) throws FtpException {
        // The stored user changes before the new login; the password set earlier is reused.
        this.user = user;
        client.setUser(user, password, null);
        client.configureParser();
        fire(new LoginEvent(this, user, host));
    }

    /**
     * @return the socket of the control connection (null when not connected)
     */
    public Closeable getSocket() {
        return control.getSocket();
    }

    /**
     * Sends a command line as it is and returns the reply.
     */
    public String send(String line) throws FtpException {
        return client.sendLine(line);
    }

    public boolean supportsCommand(String command) {
        return client.supportsFeature(command);
    }

    public boolean isFeatureSupported(String feature) {
        return supportsCommand(feature);
    }

    public String getDir() throws FtpException {
        return client.getCurrentDirectory();
    }

    public void setDir(String directory) throws FtpException {
        client.changeDirectory(directory);
    }

    public void changeRemoteDirectory(String directory) throws FtpException {
        setDir(directory);
    }

    public void changeRemoteDir(String directory) throws FtpException {
        setDir(directory);
    }

    public void changeDirectory(String directory) throws FtpException {
        setDir(directory);
    }

    /**
     * Sets the permissions of a remote file of the current directory (SITE CHMOD).
     * @param mode the permissions in octal digits, as chmod takes them
     */
    public void setPermissions(String mode, String name) throws FtpException {
        client.sendSiteCommand("CHMOD", mode + " " + name);
    }

    /**
     * @return the server's reply to the command line; with no command, the server's status
     */
    public String queryValue(String command) throws FtpException {
        return command == null ? client.getStatus() : client.sendCommand(command);
    }

    public void createRemoteDir(String directory) throws FtpException {
        client.makeDirectory(directory);
    }

    public void removeRemoteDir(String directory) throws FtpException {
        deleteDir(directory, false);
    }

    public void deleteRemoteFile(String name) throws FtpException {
        deleteFile(name);
    }

    /**
     * @return the path on the server that a file of this name has in the current directory
     */
    public String resolveRemoteName(String name) throws FtpException {
        String dir = getDir();
        // Example: "/" and "a.txt" give "/a.txt"; "/pub" and "a.txt" give "/pub/a.txt".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    /**
     * @return the {@link FtpListingEntry} entries of the current directory
     */
    public Enumeration getDirListing() throws FtpException {
        return client.listEntries(null).elements();
    }

    /**
     * @return the entries of the current directory whose names match the regular expression
     */
    public Enumeration listFiles(String regex) throws FtpException {
        Vector matching = new Vector();
        Enumeration entries = getDirListing();
        com.elrorio.util.regex.Regex pattern;
        try {
            // The listing is fetched before the pattern is compiled; a bad expression still fails
            // as an FtpException.
            pattern = new com.elrorio.util.regex.Perl5RegexFactory().create(regex);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        while (entries.hasMoreElements()) {
            FtpListingEntry entry = (FtpListingEntry) entries.nextElement();
            if (pattern.matches(entry.getName())) {
                matching.addElement(entry);
            }
        }
        return matching.elements();
    }

    public void deleteFile(String name) throws FtpException {
        client.deleteFile(name);
    }

    /**
     * Deletes the remote file of the current directory that has the name of the local file.
     */
    public void removeFile(File local) throws FtpException {
        deleteFile(local.getName());
    }

    /**
     * Deletes the files (not the folders) of the current directory whose names match.
     */
    public void deleteMatchingFiles(String regex) throws FtpException {
        Enumeration entries = listFiles(regex);
        while (entries.hasMoreElements()) {
            FtpListingEntry entry = (FtpListingEntry) entries.nextElement();
            // Folders are left alone, not emptied or removed.
            if (!entry.isDirectory()) {
                client.deleteFile(entry.getName());
            }
        }
    }

    /**
     * Deletes a folder of the current directory; with its contents when recursive.
     */
    public void deleteDir(String directory, boolean recursive) throws FtpException {
        if (recursive) {
            String previous = getDir();
            setDir(directory);
            try {
                Enumeration entries = getDirListing();
                while (entries.hasMoreElements()) {
                    FtpListingEntry entry = (FtpListingEntry) entries.nextElement();
                    // Skips "." and ".." so the folder and its parent are not recursed into or
                    // deleted.
                    if (isSelfOrParent(entry)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        deleteDir(entry.getName(), true);
                    } else {
                        client.deleteFile(entry.getName());
                    }
                }
            } finally {
                // Returns to the starting folder even when a deletion fails, so the final RMD is
                // sent from there.
                setDir(previous);
            }
        }
        client.removeDirectory(directory);
    }

    public void setLocalDirectory(File directory) {
        // Null resets to the current working folder.
        localDirectory = directory == null ? new File(".") : directory;
    }

    public void setLocalDir(File directory) {
        setLocalDirectory(directory);
    }

    public long getFilesize(String name) throws FtpException {
        return client.getSize(name);
    }

    /**
     * Downloads a file of the current directory into the local directory.
     */
    public void retrieveFile(String localName, String remoteFile) throws FtpException {
        download(new File(localDirectory, localName), remoteFile, 0L);
    }

    /**
     * Goes on with the download of a file from the offset (the size of its local part) on.
     */
    public void resumeDownload(String remoteFile, long offset) throws FtpException {
        // The local name is the last part of the remote path, so "pub/a.txt" is written to "a.txt"
        // in the local directory.
        download(new File(localDirectory, new File(remoteFile).getName()), remoteFile, offset);
    }

    private void download(File local, String remoteFile, long offset) throws FtpException {
        // Set before the transfer so the client's events and its text/binary choice refer to this
        // local file.
        client.setLocalFile(local.getParent(), local.getName());
        OutputStream out = null;
        try {
            // An offset above 0 appends to the local file; otherwise the file is truncated. A
            // failed download leaves the partial file, which resumeDownload can go on from.
            out = new FileOutputStream(local, offset > 0L);
            client.retrieveFile(out, remoteFile, offset);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(out);
        }
    }

    /**
     * Uploads a local file into the current directory under its own name.
     */
    public void storeFile(File local) throws FtpException {
        upload(local, local.getName(), 0L);
    }

    public void upload(File local) throws FtpException {
        storeFile(local);
    }

    public void uploadFile(File local) throws FtpException {
        upload(local);
    }

    /**
     * Uploads a local file under its own name; when resume, goes on from the size of its remote part.
     */
    public void upload(File local, boolean resume) throws FtpException {
        upload(local, local.getName(), resume);
    }

    /**
     * Uploads a local file under the given remote name; when resume, goes on from the size of its
     * remote part.
     */
    public void upload(File local, String remoteName, boolean resume) throws FtpException {
        try {
            // With retry enabled a failure is retried even when resume is false, from what reached
            // the server. Example: 400 KB of a 1 MB file arrived, so the retry sends from 400 KB.
            // A second failure is thrown.
            upload(local, remoteName, resume ? remoteSize(remoteName) : 0L);
        } catch (FtpException e) {
            if (!retryEnabled) {
                throw e;
            }
            upload(local, remoteName, remoteSize(remoteName));
        }
    }

    /**
     * @return the size of a remote file; 0 when it isn't there
     */
    private long remoteSize(String remoteName) {
        try {
            // Asks for the same path the upload writes to, so the resume offset fits that file.
            return client.getSize(targetName(remoteName));
        } catch (FtpException absent) {
            // Any failed size request counts as absent, so the upload starts from the beginning.
            return 0L;
        }
    }

    private String targetName(String remoteName) {
        if (remoteTarget == null || remoteTarget.length() == 0) {
            return remoteName;
        }
        // Example: "up" and "a.txt" give "up/a.txt", as does "up/"; null or empty keeps "a.txt".
        return remoteTarget.endsWith("/") ? remoteTarget + remoteName : remoteTarget + "/" + remoteName;
    }

    /**
     * Uploads a local file into the current directory under the given remote name.
     */
    public void uploadFileTo(File local, String remoteName) throws FtpException {
        // Goes through targetName like every upload, so a set remoteTarget applies here too.
        upload(local, remoteName, 0L);
    }

    /**
     * Goes on with the upload of a file from the offset (the size of its remote part) on.
     */
    public void resumeUpload(File local, long offset) throws FtpException {
        upload(local, local.getName(), offset);
    }

    private void upload(File local, String remoteName, long offset) throws FtpException {
        client.setLocalFile(local.getParent(), local.getName());
        InputStream in = null;
        try {
            in = new FileInputStream(local);
            // Never appends on the server; the offset alone decides where the upload resumes.
            client.transfer(in, targetName(remoteName), false, offset, local.length(), false);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(in);
        }
    }

    /**
     * Compares the MD5 digest of a local file with the server's digest of the remote file.
     * @throws FtpException if they differ
     */
    public void verifyChecksum(File local, String remoteFile) throws FtpException {
        // The server's digest is asked for before the local one is computed; the reply is
        // lower-cased and only has to contain the local hex anywhere.
        String reply = client.sendCommand(CHECKSUM_COMMAND + " " + remoteFile);
        String localSum = md5(local);
        if (reply.toLowerCase().indexOf(localSum) < 0) {
            throw new FtpException("checksum of " + remoteFile + " differs: " + reply.trim());
        }
    }

    public void transferFile(File local, String remoteFile) throws FtpException {
        verifyChecksum(local, remoteFile);
    }

    /**
     * Downloads a folder of the current directory with all it holds into the local directory;
     * each file is tried up to retryLimit more times, retryInterval seconds apart.
     */
    public void downloadDir(String remoteDirectory, int retryLimit, int retryInterval, boolean checksum) throws FtpException {
        // The local folder takes the last part of the remote path; an existing folder is reused.
        File target = new File(localDirectory, new File(remoteDirectory).getName());
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new FtpException("cannot make " + target);
        }
        File previousLocal = localDirectory;
        String previous = getDir();
        setDir(remoteDirectory);
        // Switched only after the remote change succeeded, so retrieveFile and nested calls write
        // into the new folder; the finally block restores both folders.
        localDirectory = target;
        try {
            Enumeration entries = getDirListing();
            while (entries.hasMoreElements()) {
                FtpListingEntry entry = (FtpListingEntry) entries.nextElement();
                if (isSelfOrParent(entry)) {
                    continue;
                }
                // A name with a path separator, such as "../x" or "a/b", would be written outside
                // the target folder.
                if (!entry.getName().equals(new File(entry.getName()).getName())) {
                    throw new FtpException("unusable file name " + entry.getName());
                }
                if (entry.isDirectory()) {
                    downloadDir(entry.getName(), retryLimit, retryInterval, checksum);
                } else {
                    // Attempts run 0 through retryLimit: a retryLimit of 2 gives 3 tries. A
                    // checksum mismatch counts as a failed try.
                    for (int attempt = 0; ; attempt++) {
                        try {
                            retrieveFile(entry.getName(), entry.getName());
                            if (checksum) {
                                verifyChecksum(new File(target, entry.getName()), entry.getName());
                            }
                            break;
                        } catch (FtpException e) {
                            if (attempt >= retryLimit) {
                                throw e;
                            }
                            // Retries of a subfolder happen per file inside it; a failing
                            // subfolder call as a whole is not retried.
                            pause(retryInterval);
                        }
                    }
                }
            }
        } finally {
            localDirectory = previousLocal;
            setDir(previous);
        }
    }

    /**
     * Uploads a local folder with all it holds (that the filter accepts; all when it is null)
     * into the current directory; each file is tried up to retryLimit more times.
     */
    public void uploadDir(File directory, int retryLimit, int retryInterval, boolean checksum, FileFilter filter) throws FtpException {
        String previous = getDir();
        try {
            // A failure here is ignored; if the folder really is missing, the following setDir
            // fails.
            client.makeDirectory(directory.getName());
        } catch (FtpException exists) {
            // the folder may be there already
        }
        setDir(directory.getName());
        try {
            // The filter also decides which subfolders are descended into, and it is passed down
            // unchanged.
            File[] files = filter == null ? directory.listFiles() : directory.listFiles(filter);
            // listFiles gives null when the path is not a folder or cannot be read.
            if (files == null) {
                throw new FtpException("cannot list " + directory);
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    uploadDir(files[i], retryLimit, retryInterval, checksum, filter);
                    continue;
                }
                for (int attempt = 0; ; attempt++) {
                    try {
                        storeFile(files[i]);
                        if (checksum) {
                            // Checks the same path storeFile uploaded to.
                            verifyChecksum(files[i], targetName(files[i].getName()));
                        }
                        break;
                    } catch (FtpException e) {
                        if (attempt >= retryLimit) {
                            throw e;
                        }
                        pause(retryInterval);
                    }
                }
            }
        } finally {
            setDir(previous);
        }
    }

    private static boolean isSelfOrParent(FtpListingEntry entry) {
        return ".".equals(entry.getName()) || "..".equals(entry.getName());
    }

    private static void pause(int seconds) {
        try {
            // Multiplied as a long so large second counts do not overflow int.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the wait ends early; the retry then goes on at
            // once.
            Thread.currentThread().interrupt();
        }
    }

    private static String md5(File file) throws FtpException {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end; the buffer is never empty, so it does not return 0
            // before that.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            byte[] sum = digest.digest();
            for (int i = 0; i < sum.length; i++) {
                // Two lowercase hex digits per byte, high half first; the masks keep negative
                // bytes in range: byte 0x0a gives "0a", byte 0xf3 gives "f3".
                hex.append(Character.forDigit((sum[i] >> 4) & 15, 16)).append(Character.forDigit(sum[i] & 15, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // Also wraps a missing MD5 algorithm, not just I/O errors.
            throw new FtpException(e.getMessage(), e);
        } finally {
            close(in);
        }
    }

    /**
     * Accepts null so finally blocks can call it when the stream never opened.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // given up
            }
        }
    }

    /**
     * Hands the client's events on to the visitors as this connection's events.
     */
    private void relay(EventObject event) {
        FtpEvent relayed = null;
        if (event instanceof FtpConnectedEvent) {
            // Host and port are this connection's settings, not read from the socket; the address
            // is null when there is no socket.
            relayed = new ConnectEvent(this, host, control.getSocket() == null ? null
                : control.getSocket().getInetAddress().getHostAddress(), port);
        } else if (event instanceof FtpResponseEvent) {
            relayed = new ResponseEvent(this, ((FtpResponseEvent) event).getResponse());
        } else if (event instanceof FtpListingEvent) {
            relayed = new ListEvent(this, ((FtpListingEvent) event).getEntries());
        } else if (event instanceof FtpChangeDirEvent) {
            relayed = new DirectoryEvent(this, ((FtpChangeDirEvent) event).getDirectory());
        } else if (event instanceof FtpRenameFileEvent) {
            FtpRenameFileEvent rename = (FtpRenameFileEvent) event;
            relayed = new RenameEvent(this, rename.getOldName(), rename.getNewName());
        } else if (event instanceof FtpProgressEvent) {
            FtpProgressEvent progress = (FtpProgressEvent) event;
            // Progress is passed on only as file name, bytes and length.
            relayed = new ProgressEvent(this, progress.getFileName(), progress.getBytes(), progress.getLength());
        } else if (event instanceof FtpUploadEvent) {
            FtpUploadEvent upload = (FtpUploadEvent) event;
            // Uploads and downloads both become a TransferEvent with only the name, so a visitor
            // cannot tell the direction apart.
            relayed = new TransferEvent(this, upload.getName());
        } else if (event instanceof FtpDownloadEvent) {
            FtpDownloadEvent download = (FtpDownloadEvent) event;
            relayed = new TransferEvent(this, download.getName());
        } else if (event instanceof FtpConnectionLostEvent) {
            relayed = new StatusEvent2(this, "connection lost: " + ((FtpConnectionLostEvent) event).getHost());
        }
        // Client events of any other type are dropped.
        if (relayed != null) {
            fire(relayed);
        }
    }

    private void fire(FtpEvent event) {
        // A copy, so a visitor may add or remove visitors while an event is being delivered.
        Object[] targets = visitors.toArray();
        for (int i = 0; i < targets.length; i++) {
            event.accept((EventVisitor) targets[i]);
        }
    }

    /** Renames a remote file (the client's rename). */
    public void renameFile(String oldName, String newName) throws FtpException {
        client.renameFile(oldName, newName);
    }

    /** @return the modification time of a remote file (the client's) */
    public java.util.Date getModifiedDate(String name) throws FtpException {
        return client.getModifiedDate(name);
    }
}
