/*
 * Implements RemoteFileSystem over plain FTP by building each public operation from a small set of
 * protected protocol hooks at the end of the class (connect, directory change, listing, delete,
 * create, size, rename, download, upload); FtpClient overrides these hooks to use FTPS. Connection
 * settings are kept in fields and are read only when connectClient() runs. Most operations depend
 * on two pieces of state: the connection's remote working directory, and the local directory
 * against which local names resolve. The recursive folder transfers move both and restore them in
 * finally blocks. The cancel flag stops loops over several files between one file and the next,
 * and listeners hear of each operation, of transfers even when they fail.
 */
package com.elrorio;

import com.elrorio.inet.ftp2.Connection2;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A plain FTP client as a {@link RemoteFileSystem}, handing on to {@link Connection2}.
 * Each method has the meaning that {@link WebdavStorage} gives it: disconnect() connects,
 * refresh() disconnects, isSecure() tells whether connected, setLocale(path) changes the
 * remote directory, close() goes to the parent, makeDirectory(name) deletes a file,
 * removeDirectory(name) makes a folder, changeDirectory(name) deletes a folder,
 * getLocalFile(name) downloads, uploadAs(file, name) uploads, setBufferSize(n) sets the timeout.
 * The protocol steps are the hooks near the end, which {@link FtpClient} hands on to FTPS.
 */
public class SftpClient implements RemoteFileSystem {

    /**
     * Separator of remote paths only; local paths are built with File.
     */
    private static final String SEPARATOR = "/";

    protected String host;
    protected String user;
    protected String password;
    protected int port;
    protected int timeout;
    protected boolean passive = true;
    protected boolean debug;
    protected boolean asciiMode;
    protected PrintStream logStream;

    /**
     * Null until the first connectClient(); each connect replaces it.
     */
    private Connection2 ftp;
    /**
     * True only after connectClient() has returned without error.
     */
    private boolean connected;
    /**
     * Volatile, so a value set by clearCache() on one thread is seen by a transfer loop running on
     * another.
     */
    private volatile boolean cancelled;
    /**
     * Null until uploadFile(File) sets it or getLocalDirectory() fills in the process's working
     * directory.
     */
    private File rootDirectory;
    private int retryCount;
    private final Vector listeners = new Vector();

    public SftpClient(String host, String user, String password) {
        this(host, user, password, 21);
    }

    public SftpClient(String host, String user, String password, int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    // ---------------------------------------------------------------- connection

    /** Connects and logs in. */
    public void disconnect() throws NestedException {
        try {
            connectClient();
            // Set only after connectClient() returns, so a failed connect leaves the client
            // counted as disconnected; only the exception's message is kept.
            connected = true;
            fireFile(new ErrorEvent2(this, host));
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** Disconnects. */
    public void refresh() throws NestedException {
        // Cleared before closing, so the client counts as disconnected even when
        // disconnectClient() throws.
        connected = false;
        try {
            disconnectClient();
            fireDirectory(new DirectoryEvent(this, host));
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** @return whether connected */
    public boolean isSecure() {
        return connected;
    }

    /** Turns the dialogue's log on or off. */
    public void setSecure(boolean debug) {
        this.debug = debug;
    }

    /** @return whether the dialogue is logged */
    public boolean isConnected() {
        return debug;
    }

    public void setLogStream(PrintStream out) {
        logStream = out;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    /** Sets the host. */
    public void setEncoding(String host) {
        this.host = host;
    }

    /** @return the host */
    public String getRemoteDirectory() {
        return host;
    }

    /** Sets the password. */
    public void setUser(String password) {
        this.password = password;
    }

    /** @return the password */
    public String getSystemType() {
        return password;
    }

    /** Sets the user name. */
    public void setPassword(String user) {
        this.user = user;
    }

    /** @return the user name */
    public String getServerName() {
        return user;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** Sets the timeout (milliseconds). */
    public void setBufferSize(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /** Text (true) or binary transfers. */
    public void setAsciiMode(boolean asciiMode) {
        this.asciiMode = asciiMode;
        // When not connected, the mode is only stored for connectClient(). When connected it is
        // sent now, and a failure still leaves the field set for the next connect.
        if (connected) {
            try {
                applyMode();
            } catch (Exception e) {
                // applied at the next connect
            }
        }
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getErrorCode() {
        throw new UnsupportedOperationException("no error code");
    }

    public String getServerVersion() {
        throw new UnsupportedOperationException("no server version");
    }

    public Object getConnection() {
        return null;
    }

    public void sync() {
    }

    public void reloadConfig() {
    }

    public void setComment(String comment) {
    }

    public void setOwnerGroup(String owner, String group) {
    }

    public void setAttribute(String filename, int attributeTo) {
    }

    public void setMode(String mode) {
    }

    public void reset() {
    }

    public boolean isAborted() {
        return false;
    }

    public int getFileCount() {
        return 0;
    }

    /** Cancels the running transfers of several files. */
    public void clearCache() {
        // The flag stays set until flush(). Until then deleteFile, deleteAll, chmod, uploadAll,
        // setOwner, sendFile and lockFile each stop before their next file, and downloadTo skips
        // its rename.
        cancelled = true;
    }

    /** @return whether cancelled */
    public boolean isPassive() {
        return cancelled;
    }

    /** Clears the cancel. */
    public void flush() {
        cancelled = false;
    }

    // ---------------------------------------------------------------- remote folders

    /** Changes the remote directory (relative to the current one unless absolute). */
    public void setLocale(String path) throws NestedException {
        // NestedExceptions from the hook pass through unchanged, and others are wrapped with their
        // message; the event carries the directory read back after the change.
        try {
            enterDirectory(path);
            fireWarning(new LogEvent(this, getWorkingDirectory()));
        } catch (NestedException e) {
            throw e;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** Goes to the parent of the remote directory. */
    public synchronized void close() throws NestedException {
        String cwd = getWorkingDirectory();
        // getWorkingDirectory() yields "/" for the root, so at the root this does nothing instead
        // of sending "..".
        if (!cwd.equals(SEPARATOR)) {
            setLocale("..");
        }
    }

    public String getWorkingDirectory() throws NestedException {
        try {
            String path = currentDirectory();
            // Normalizes to a leading and a trailing slash: "pub" becomes "/pub/", and "/" stays
            // as it is.
            if (!path.endsWith(SEPARATOR)) {
                path += SEPARATOR;
            }
            if (!path.startsWith(SEPARATOR)) {
                path = SEPARATOR + path;
            }
            return path;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** @return the {@link FileRecord}s of the remote directory whose names match */
    public Enumeration listDirectory(String filter) throws NestedException {
        // An empty filter, or one the isValidString check rejects, gives a regex that accepts
        // every name.
        Regex matcher = compileRegex(filter);
        Vector list = new Vector();
        try {
            for (Enumeration e = listEntries(); e.hasMoreElements();) {
                FtpListingEntry entry = (FtpListingEntry) e.nextElement();
                if (matcher.matches(entry.getName())) {
                    // Only the name, the directory flag and the size come from the server; the
                    // date stays at the epoch, and the record counts as readable and writable.
                    FileRecord record = new FileRecord();
                    record.setFilename(entry.getName());
                    record.setDirectory(entry.isDirectory());
                    record.setFilesize(entry.getSize());
                    list.addElement(record);
                }
            }
        } catch (Exception e) {
            throw new NestedException(e);
        }
        // The listing is read in full first, so the enumeration is a snapshot that later directory
        // changes don't affect.
        return list.elements();
    }

    public Enumeration listFiles2() throws NestedException {
        // With no filter this returns every entry the server lists, so callers skip ".", ".." and
        // empty names themselves.
        return listDirectory("");
    }

    public String getHomeDirectory() throws NestedException {
        // Returns the newline-terminated names of every entry in the remote directory, as
        // getLinkTarget("") builds them.
        return getLinkTarget("");
    }

    /** @return the names of the remote directory that match, one a line */
    public String getLinkTarget(String filter) throws NestedException {
        StringBuffer list = new StringBuffer();
        for (Enumeration e = listDetails(filter); e.hasMoreElements();) {
            // Every name, the last one included, ends with a newline; an empty directory gives "".
            list.append(e.nextElement()).append('\n');
        }
        return list.toString();
    }

    public Enumeration listSubdirectories() throws NestedException {
        return listDetails("");
    }

    /** @return the names of the remote directory that match */
    public Enumeration listDetails(String filter) throws NestedException {
        Vector names = new Vector();
        for (Enumeration e = listDirectory(filter); e.hasMoreElements();) {
            names.addElement(((FileRecord) e.nextElement()).getFilename());
        }
        return names.elements();
    }

    /** Deletes a remote file. */
    public synchronized void makeDirectory(String file) throws NestedException {
        try {
            removeFile(file);
            // The event carries the deleted name and the directory it was in.
            fireRename(new RenameEvent2(this, file, getWorkingDirectory()));
        } catch (NestedException e) {
            throw e;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** Makes a remote folder in the remote directory. */
    public void removeDirectory(String dir) throws NestedException {
        // Only a single folder name is accepted: "a/b" is refused before the server is asked, and
        // touchFile() builds nested paths one level at a time.
        if (dir.indexOf(SEPARATOR) >= 0) {
            throw new NestedException("not a simple folder name: " + dir);
        }
        try {
            createDir(dir);
            firePermission(new RenameEvent(this, dir, getWorkingDirectory()));
        } catch (NestedException e) {
            throw e;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** Makes the remote folders of the path that are missing. */
    public void touchFile(String directory) throws NestedException {
        // Remembers the starting directory, so the finally block can return there.
        String start = getWorkingDirectory();
        // An absolute path is walked from the root, a relative one from the current directory.
        if (directory.startsWith(SEPARATOR)) {
            setLocale(SEPARATOR);
        }
        try {
            // StringTokenizer drops empty segments, so "a//b/" is walked as a, then b. For "/x/y"
            // with x missing: cd to the root, cd x fails, x is made and entered, then y is
            // entered.
            for (StringTokenizer st = new StringTokenizer(directory, SEPARATOR); st.hasMoreTokens();) {
                String name = st.nextToken();
                try {
                    setLocale(name);
                } catch (NestedException missing) {
                    // If creating or entering the folder fails, the exception propagates after the
                    // finally block has moved back to the start.
                    removeDirectory(name);
                    setLocale(name);
                }
            }
        } finally {
            setLocale(start);
        }
    }

    public void changeDirectory(String path) throws NestedException {
        changeDirectory(path, false);
    }

    /**
     * Deletes a remote folder: with all it holds when force; else its files, and the folder
     * itself once it is empty.
     */
    public void changeDirectory(String path, boolean force) throws NestedException {
        // Drops one trailing slash except from the root: "a/b/" becomes "a/b", and "/" stays.
        if (path.endsWith(SEPARATOR) && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        try {
            if (force) {
                // With force, the whole tree goes to the server-side recursive delete.
                deleteDir(path, true);
            } else {
                String start = getWorkingDirectory();
                setLocale(path);
                boolean empty = true;
                try {
                    // Files are deleted one by one; a subfolder is left in place and marks the
                    // folder as not empty.
                    for (Enumeration e = listFiles2(); e.hasMoreElements();) {
                        FileRecord file = (FileRecord) e.nextElement();
                        if (!file.isDirectory()) {
                            makeDirectory(file.getFilename());
                        } else if (!isSpecialName(file.getFilename())) {
                            empty = false;
                        }
                    }
                } finally {
                    // Returns to the start before deleting, since path is relative to it.
                    setLocale(start);
                }
                // A folder with subfolders keeps them and itself; only its files are gone.
                if (empty) {
                    deleteDir(path, false);
                }
            }
            // Reported in both modes, with the working directory after the delete.
            fireStart(new PathEvent(this, path, getWorkingDirectory()));
        } catch (NestedException e) {
            throw e;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    public synchronized void renameFile(String srcName, String destName) throws NestedException {
        try {
            rename(srcName, destName);
            fireFinish(new MessageEvent(this, srcName, destName, getWorkingDirectory()));
        } catch (NestedException e) {
            throw e;
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    public long getFileSize(String file) throws NestedException {
        try {
            return size(file);
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** @return the modification time of a remote file */
    public Date getModifiedDate(String file) throws NestedException {
        try {
            return modifiedDate(file);
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    public void setModifiedDate(String file, Date time) throws NestedException {
        // Always fails, because none of the hooks can set a remote time.
        throw new NestedException("the modification time cannot be set");
    }

    // ---------------------------------------------------------------- local folder

    /** Sets the local directory. */
    public void uploadFile(File local) {
        // The folder must already exist; Assert.isTrue checks this before it becomes the local
        // directory.
        Assert.isTrue(local.exists() && local.isDirectory(), "not a folder: " + local);
        rootDirectory = local;
    }

    public File getLocalDirectory() {
        if (rootDirectory == null) {
            try {
                // Defaults to the process's working directory, in canonical form when it can be
                // resolved, otherwise absolute.
                rootDirectory = new File(new File("").getCanonicalPath());
            } catch (IOException e) {
                rootDirectory = new File("").getAbsoluteFile();
            }
        }
        return rootDirectory;
    }

    /** @return the files and folders of the local directory */
    public Enumeration listRoots() {
        return new DiskIterator(getLocalDirectory().toString(), "", false, true, false);
    }

    /** Makes a local folder in the local directory. */
    public File createTempFile(String name) {
        File dir = new File(getLocalDirectory(), name);
        // Makes the folder with any missing parents; a folder that already exists is returned as
        // it is.
        dir.mkdirs();
        return dir;
    }

    // ---------------------------------------------------------------- downloads

    /** Downloads a remote file into the local directory. */
    public File getLocalFile(String remotePath) throws NestedException {
        // The remote name also serves as the local name, resolved under the local directory.
        return resolvePath(remotePath, remotePath);
    }

    /** Downloads a remote file into the local directory under the local name. */
    public synchronized File resolvePath(String localName, String remoteFile) throws NestedException {
        File localFile = new File(getLocalDirectory(), localName);
        // Refuses a name that resolves outside the local directory, such as "../x", before
        // anything is written.
        checkLocalPath(localFile);
        // Parent folders are made so that names with subpaths, like "d/f", can be written.
        localFile.getAbsoluteFile().getParentFile().mkdirs();
        boolean error = false;
        long begin = System.currentTimeMillis();
        try {
            download(localFile, remoteFile, 0L);
            return localFile;
        } catch (Exception e) {
            error = true;
            throw new NestedException(e.getMessage());
        } finally {
            // Sent whether or not the download worked. The length is read before a failed file is
            // deleted, so it shows the bytes that arrived; after the event a failed download's
            // file is removed.
            fireError(new FileEvent(this, localName, eventDirectory() + remoteFile, localFile.length(),
                System.currentTimeMillis() - begin, error));
            if (error) {
                localFile.delete();
            }
        }
    }

    /** Goes on with a download from the position on. */
    public void setFileSize(String file, long position) throws NestedException {
        resume(file, file, position);
    }

    public void resume(String localName, String remoteName, long position) throws NestedException {
        File localFile = new File(getLocalDirectory(), localName);
        long size = getFileSize(remoteName);
        // Nothing is done when the position is at or past the end: with 100 remote bytes, position
        // 100 returns at once, and position 99 fetches only the last byte.
        if (position > size - 1) {
            return;
        }
        boolean error = false;
        long begin = System.currentTimeMillis();
        try {
            download(localFile, remoteName, position);
        } catch (Exception e) {
            error = true;
            throw new NestedException(e.getMessage());
        } finally {
            // The event reports the whole remote size, not the bytes fetched from the position on.
            fireError(new FileEvent(this, localName, eventDirectory() + remoteName, size,
                System.currentTimeMillis() - begin, error));
        }
    }

    /** Downloads a remote folder with all it holds into the local directory. */
    public void deleteFile(String dir) throws NestedException {
        // Saves both directories, since the recursion changes them and the finally block restores
        // them.
        String start = getWorkingDirectory();
        File backup = getLocalDirectory();
        // Entered before the try, so a missing remote folder throws while there is nothing yet to
        // restore.
        setLocale(dir);
        try {
            // The local folder is named after the last remote segment: for "a/b/", a folder b is
            // made under the local directory and becomes the new local directory.
            String leaf = lastSegment(dir);
            if (!leaf.equals("..") && !leaf.equals(".") && leaf.length() > 0) {
                uploadFile(createTempFile(leaf));
            }
            for (Enumeration e = listFiles2(); e.hasMoreElements() && !isPassive();) {
                FileRecord entry = (FileRecord) e.nextElement();
                if (!entry.isDirectory()) {
                    // Files come down into the current local folder; subfolders recurse by their
                    // simple names, relative to the directories just entered.
                    getLocalFile(entry.getFilename());
                } else if (!isSpecialName(entry.getFilename())) {
                    deleteFile(entry.getFilename());
                }
            }
        } finally {
            setLocale(start);
            uploadFile(backup);
        }
    }

    /** Downloads a remote folder with all it holds, each file tried up to retry more times. */
    public void setFilePermissions(String dir, int retry, boolean allThreads) throws NestedException {
        // retry counts extra attempts, so retry 2 allows three. Each attempt redoes the whole
        // folder after dropping and remaking the connection.
        for (;;) {
            try {
                deleteFile(dir);
                return;
            } catch (NestedException e) {
                if (retry-- <= 0) {
                    throw e;
                }
                refresh();
                disconnect();
            }
        }
    }

    /** Downloads the remote files named. */
    public void deleteAll(Enumeration files) throws NestedException {
        while (files.hasMoreElements() && !isPassive()) {
            Object path = files.nextElement();
            // Null entries are skipped; any other entry is used through toString() as a remote
            // name.
            if (path != null) {
                getLocalFile(path.toString());
            }
        }
    }

    /** Downloads the remote files whose names match. */
    public synchronized void chmod(String filePattern) throws NestedException {
        Regex matcher = compileRegex(filePattern);
        for (Enumeration e = listFiles2(); e.hasMoreElements() && !isPassive();) {
            FileRecord node = (FileRecord) e.nextElement();
            // Folders never match; only files are downloaded.
            if (!node.isDirectory() && matcher.matches(node.getFilename())) {
                getLocalFile(node.getFilename());
            }
        }
    }

    public void retrieveFile(OutputStream out, String file) throws NestedException {
        throw new NestedException("no download into a stream");
    }

    /** @return a stream of a remote file from the position on (downloaded first) */
    public InputStream openRead(String file, long filePos) throws NestedException {
        // The whole file is fetched first, whatever the position.
        try {
            final File temp = File.createTempFile("download", null);
            temp.delete();
            download(temp, file, 0L);
            // Closing the stream deletes the temp file.
            InputStream in = new FileInputStream(temp) {
                public void close() throws IOException {
                    super.close();
                    temp.delete();
                }
            };
            // Moves past the first filePos bytes of the local copy.
            in.skip(filePos);
            return in;
        } catch (Exception e) {
            // Failures are wrapped with an empty message and the cause.
            throw new NestedException("", e);
        }
    }

    /**
     * @return a stream whose bytes go to a remote file when it is closed, written from the
     *         position on (the remote file's part before it is kept)
     */
    public OutputStream openWrite(final String file, long filePos, boolean append) throws NestedException {
        try {
            final File temp = File.createTempFile("upload", null);
            // With a position, the current remote file is fetched into the temp file first, so its
            // bytes before the position survive the upload.
            if (filePos > 0L) {
                download(temp, file, 0L);
            }
            return new FileOutputStream(temp, filePos) {
                // Nothing reaches the server until close(). Then the temp file is uploaded whole
                // and deleted whether or not that worked, and a failure surfaces from close() as
                // an IOException.
                public void close() throws IOException {
                    super.close();
                    try {
                        upload(temp, file, 0L);
                    } catch (Exception e) {
                        throw IOTools.ioException(e);
                    } finally {
                        temp.delete();
                    }
                }
            };
        } catch (Exception e) {
            throw new NestedException("", e);
        }
    }

    // ---------------------------------------------------------------- uploads

    /** Uploads a local file (of the local directory) under the remote name. */
    public void copyFile(String fileName, String newName) throws NestedException {
        copyFile(fileName, newName, false);
    }

    public synchronized void copyFile(String fileName, String newName, boolean isOverwrite) throws NestedException {
        // The local name resolves under the local directory; the remote name is used as given,
        // relative to the remote directory.
        uploadAs(new File(getLocalDirectory(), fileName), newName, isOverwrite);
    }

    /** Uploads a local file of the local directory. */
    public synchronized void appendFile(String file, boolean isOverwrite) throws NestedException {
        copyFile(file, file, isOverwrite);
    }

    public synchronized void setCharset(String file) throws NestedException {
        appendFile(file, false);
    }

    /** Uploads the local files named. */
    public void uploadAll(Enumeration files) throws NestedException {
        while (files.hasMoreElements() && !isPassive()) {
            Object path = files.nextElement();
            if (path != null) {
                // Null entries are skipped; each other name is uploaded from the local directory
                // under the same name.
                setCharset(path.toString());
            }
        }
    }

    /** Uploads the local files whose names match. */
    public synchronized void setOwner(String filePattern) throws NestedException {
        Regex matcher = compileRegex(filePattern);
        // Matched names include folders, which downloadFile() uploads with all they hold; when
        // listFiles() returns null, nothing is uploaded.
        File[] files = getLocalDirectory().listFiles();
        for (int i = 0; files != null && i < files.length && !isPassive(); i++) {
            if (matcher.matches(files[i].getName())) {
                downloadFile(files[i]);
            }
        }
    }

    /** Uploads a local file (or folder) under its own name. */
    public synchronized void downloadFile(File local) throws NestedException {
        uploadFile(local, false);
    }

    public synchronized void uploadFile(File local, boolean force) throws NestedException {
        uploadAs(local, local.getName(), force);
    }

    public synchronized void uploadAs(File local, String remoteFile) throws NestedException {
        uploadAs(local, remoteFile, false);
    }

    public synchronized void uploadAs(File local, String remoteFile, boolean force) throws NestedException {
        // A folder is uploaded recursively under its own name, not under remoteFile.
        if (local.isDirectory()) {
            deleteLocal(local);
            return;
        }
        boolean error = false;
        long begin = System.currentTimeMillis();
        try {
            upload(local, remoteFile, 0L);
        } catch (Exception e) {
            error = true;
            throw new NestedException(e.getMessage());
        } finally {
            // Sent in every case; a size of -1 marks a failed upload.
            fireLink(new LinkEvent(this, local.getName(), eventDirectory() + remoteFile,
                error ? -1 : local.length(), System.currentTimeMillis() - begin));
        }
    }

    /** Goes on with an upload from the position on. */
    public void resumeFrom(File local, long offset) throws NestedException {
        long size = local.length();
        // Skipped when the offset is at or past the end: for a 1000-byte file, offset 1000 returns
        // at once, while offset 400 sends the rest and the event reports 1000.
        if (offset > size - 1) {
            return;
        }
        boolean error = false;
        long begin = System.currentTimeMillis();
        try {
            upload(local, local.getName(), offset);
        } catch (Exception e) {
            error = true;
            throw new NestedException(e.getMessage());
        } finally {
            fireLink(new LinkEvent(this, local.getName(), eventDirectory() + local.getName(),
                error ? -1 : size, System.currentTimeMillis() - begin));
        }
    }

    public void truncate(String file, long offset) throws NestedException {
        // The name is a path resolved against the process's working directory, not the local
        // directory.
        resumeFrom(new File(file), offset);
    }

    /** Uploads a local file under a temporary name (its name and the suffix), then renames it. */
    public void downloadTo(String suffix, File local) throws NestedException {
        // Without a usable suffix, the file goes up directly under its own name.
        if (!StringTools.isValidString(suffix)) {
            uploadFile(local, false);
            return;
        }
        // For example, "a.txt" with ".part" goes up as "a.txt.part"; then any existing "a.txt" is
        // deleted and the upload is renamed.
        String tempName = local.getName() + suffix;
        uploadAs(local, tempName);
        // When cancelled after the upload, the file stays under its temporary name.
        if (!isPassive()) {
            try {
                // A missing target is fine here; the delete only clears the way for the rename.
                makeDirectory(local.getName());
            } catch (NestedException absent) {
            }
            renameFile(tempName, local.getName());
        }
    }

    /** Uploads a local folder with all it holds. */
    public void deleteLocal(File directory) throws NestedException {
        sendFile(directory, null);
    }

    /** Uploads a local folder with all it holds, each file under a temporary name first. */
    public void sendFile(File directory, String suffix) throws NestedException {
        Assert.isTrue(directory.exists() && directory.isDirectory(), "not a folder: " + directory);
        try {
            // The remote folder may already exist, so a failure to make it is ignored; entering it
            // below fails if it is really missing.
            removeDirectory(directory.getName());
        } catch (NestedException exists) {
        }
        String start = getWorkingDirectory();
        File backup = getLocalDirectory();
        try {
            setLocale(directory.getName());
            // The folder itself becomes the local directory for its entries.
            uploadFile(directory);
            File[] files = directory.listFiles();
            for (int i = 0; files != null && i < files.length && !isPassive(); i++) {
                if (files[i].isFile()) {
                    // Files go up through downloadTo with this suffix, and subfolders recurse; the
                    // finally block puts both directories back.
                    downloadTo(suffix, files[i]);
                } else if (!isSpecialName(files[i].getName())) {
                    sendFile(files[i], suffix);
                }
            }
        } finally {
            setLocale(start);
            uploadFile(backup);
        }
    }

    /** Uploads a local folder with all it holds, tried up to retry more times. */
    public void uploadWithOptions(File directory, int retry, boolean isSelect, String suffix) throws NestedException {
        for (;;) {
            try {
                sendFile(directory, suffix);
                return;
            } catch (NestedException e) {
                // retry counts extra attempts, so retry 0 means one attempt. Each failure drops
                // and remakes the connection and sends the whole folder again.
                if (retry-- <= 0) {
                    throw e;
                }
                refresh();
                disconnect();
            }
        }
    }

    public void writeBytes(byte[] bytes, String remoteFile) throws NestedException {
        writeBytes(bytes, remoteFile, false);
    }

    public void writeBytes(byte[] bytes, String remoteFile, boolean append) throws NestedException {
        long position = 0L;
        // Appending starts at the remote size; a missing file counts as 0, so the bytes become a
        // new file.
        if (append) {
            try {
                position = getFileSize(remoteFile);
            } catch (NestedException absent) {
            }
        }
        // With a positive position, openWrite fetches the current content first; the upload itself
        // happens at close().
        OutputStream out = openWrite(remoteFile, position, append);
        try {
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            throw new NestedException(e.getMessage());
        }
    }

    public String readFile(String file) throws NestedException {
        // The path is resolved against the process's working directory, and the file goes up under
        // a free name.
        return computeChecksum(new File(file));
    }

    /** Uploads a local file under its name, or a free name like it; @return the name */
    public String computeChecksum(File file) throws NestedException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file's name is only the first choice; storeStream returns the name actually
            // used.
            return storeStream(in, file.getName());
        } catch (IOException e) {
            throw new NestedException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    /** Uploads the stream under the name, or a free name like it; @return the name */
    public synchronized String storeStream(InputStream in, String serverFile) throws NestedException {
        Vector names = new Vector();
        // All names in the remote directory are collected once, before a name is chosen.
        for (Enumeration e = listDetails(""); e.hasMoreElements();) {
            names.addElement(e.nextElement());
        }
        String name = serverFile;
        // The counter goes at the very end: if "a.txt" and "a.txt1" exist, the upload uses
        // "a.txt2".
        for (int i = 1; names.contains(name); i++) {
            name = serverFile + i;
        }
        OutputStream out = openWrite(name, 0L, false);
        try {
            // The input is not closed here; computeChecksum closes its own.
            IOTools.copy(in, out);
            out.close();
        } catch (IOException e) {
            throw new NestedException(e.getMessage());
        }
        return name;
    }

    /** Deletes the remote files (and folders, with all they hold) whose names match. */
    public synchronized void lockFile(String filePattern) throws NestedException {
        Regex matcher = compileRegex(filePattern);
        for (Enumeration e = listFiles2(); e.hasMoreElements() && !isPassive();) {
            FileRecord node = (FileRecord) e.nextElement();
            // ".", ".." and empty names are never touched, even when the pattern matches them.
            if (isSpecialName(node.getFilename()) || !matcher.matches(node.getFilename())) {
                continue;
            }
            if (node.isDirectory()) {
                // Folders go with everything in them, through the server's recursive delete.
                changeDirectory(node.getFilename(), true);
            } else {
                makeDirectory(node.getFilename());
            }
        }
    }

    // ---------------------------------------------------------------- checksums

    /** @return the server's MD5 digest of a remote file (XMD5), in hex digits */
    public String getRemoteChecksum(String path) throws NestedException {
        try {
            // XMD5 is sent as a raw command. The digest is taken as the last space-separated word
            // of the trimmed reply, lower-cased to match getLocalChecksum().
            String reply = command("XMD5 " + path).trim();
            return reply.substring(reply.lastIndexOf(' ') + 1).toLowerCase();
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        }
    }

    /** @return the MD5 digest of a local file, in hex digits */
    public String getLocalChecksum(File file) throws NestedException {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read() returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
            StringBuffer hex = new StringBuffer();
            byte[] sum = digest.digest();
            for (int i = 0; i < sum.length; i++) {
                // Writes two lower-case hex digits per byte, high nibble first. The mask undoes
                // sign extension: byte -1 gives (-1 >> 4) & 15 = 15, so "f". The 16-byte MD5 gives
                // 32 characters.
                hex.append(Character.forDigit((sum[i] >> 4) & 15, 16)).append(Character.forDigit(sum[i] & 15, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new NestedException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(EngineListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(EngineListener listener) {
        listeners.removeElement(listener);
    }

    private EngineListener[] listeners() {
        // Works on a copy of the list, so a listener may add or remove listeners while an event is
        // going out.
        return (EngineListener[]) listeners.toArray(new EngineListener[0]);
    }

    protected void fireFile(ErrorEvent2 e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitFile(e);
    }

    protected void fireDirectory(DirectoryEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitDirectory(e);
    }

    protected void fireWarning(LogEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitWarning(e);
    }

    protected void fireRename(RenameEvent2 e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitRename(e);
    }

    protected void firePermission(RenameEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitPermission(e);
    }

    protected void fireStart(PathEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitStart(e);
    }

    protected void fireFinish(MessageEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitFinish(e);
    }

    protected void fireError(FileEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitError(e);
    }

    protected void fireLink(LinkEvent e) {
        EngineListener[] l = listeners();
        for (int i = 0; i < l.length; i++) l[i].visitLink(e);
    }

    // ---------------------------------------------------------------- helpers

    /** @return the remote directory for a transfer's event; empty when it can't be read */
    private String eventDirectory() {
        // Falls back to "" so a failed transfer still gets its event, and the transfer's own
        // exception is the one thrown.
        try {
            return getWorkingDirectory();
        } catch (NestedException e) {
            return "";
        }
    }

    private static boolean isSpecialName(String name) {
        // The names the recursive walks and lockFile skip.
        return name.equals(".") || name.equals("..") || name.length() == 0;
    }

    private static String lastSegment(String path) {
        path = path.trim();
        if (path.endsWith(SEPARATOR) && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        // "a/b/" gives "b", "b" gives "b", and "/" gives "".
        return path.substring(path.lastIndexOf(SEPARATOR) + 1);
    }

    private void checkLocalPath(File file) throws NestedException {
        try {
            String root = getLocalDirectory().getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/rootX" from passing as inside
            // "/data/root".
            if (!root.endsWith(File.separator)) {
                root += File.separator;
            }
            // Canonical paths resolve ".." and symbolic links before the comparison.
            if (!file.getCanonicalPath().startsWith(root)) {
                throw new NestedException("Invalid local path: " + file.getPath());
            }
        } catch (IOException e) {
            throw new NestedException(e.getMessage());
        }
    }

    private static Regex compileRegex(String filter) throws NestedException {
        try {
            // An empty or invalid filter, per isValidString, matches everything. Otherwise a Perl
            // 5 regex is compiled, and a bad one becomes a NestedException.
            return StringTools.isValidString(filter) ? new Perl5RegexFactory().create(filter) : new PositiveRegex();
        } catch (Exception e) {
            throw new NestedException(e);
        }
    }

    // ---------------------------------------------------------------- protocol steps (plain FTP)

    protected void connectClient() throws Exception {
        // Creates a new Connection2 on each call, carrying the fields' current settings.
        ftp = new Connection2(host, user, password, port);
        if (timeout > 0) {
            ftp.setTimeout(timeout);
        }
        ftp.setPassive(passive);
        ftp.setLogStream(logStream);
        ftp.setDebugLogging(debug);
        ftp.connect();
        // Applied here so the chosen transfer type holds on every new connection.
        applyMode();
    }

    protected void applyMode() throws Exception {
        if (asciiMode) {
            ftp.setAscii();
        } else {
            ftp.setBinary();
        }
    }

    protected void disconnectClient() throws Exception {
        // The null check makes disconnecting before any connect do nothing.
        if (ftp != null) {
            ftp.disconnect();
        }
    }

    private Connection2 ftp() throws NestedException {
        // Guards the hooks: before the first connect they throw NestedException("not connected").
        if (ftp == null) {
            throw new NestedException("not connected");
        }
        return ftp;
    }

    protected String currentDirectory() throws Exception {
        return ftp().getDir();
    }

    protected void enterDirectory(String path) throws Exception {
        ftp().setDir(path);
    }

    /** @return the {@link FtpListingEntry}s of the remote directory */
    protected Enumeration listEntries() throws Exception {
        return ftp().getDirListing();
    }

    protected void removeFile(String name) throws Exception {
        ftp().deleteFile(name);
    }

    protected void createDir(String name) throws Exception {
        ftp().createRemoteDir(name);
    }

    protected void deleteDir(String name, boolean recursive) throws Exception {
        ftp().deleteDir(name, recursive);
    }

    protected long size(String name) throws Exception {
        return ftp().getFilesize(name);
    }

    protected void rename(String from, String to) throws Exception {
        ftp().renameFile(from, to);
    }

    protected Date modifiedDate(String file) throws Exception {
        return ftp().getModifiedDate(file);
    }

    protected String command(String line) throws Exception {
        return ftp().queryValue(line);
    }

    /** Downloads a remote file into the local file (from the offset on: its local part). */
    protected void download(File local, String remoteFile, long offset) throws Exception {
        // The connection writes into its local directory, so that is set to the target's parent,
        // and retrieveFile() gets the file name.
        ftp().setLocalDirectory(local.getAbsoluteFile().getParentFile());
        if (offset > 0L) {
            ftp().resumeDownload(remoteFile, offset);
        } else {
            ftp().retrieveFile(local.getName(), remoteFile);
        }
    }

    /** Uploads a local file under the remote name (from the offset on: its remote part). */
    protected void upload(File local, String remoteFile, long offset) throws Exception {
        // A positive offset resumes the upload from that byte of the local file; zero sends the
        // whole file under the remote name.
        if (offset > 0L) {
            ftp().resumeUpload(local, offset);
        } else {
            ftp().upload(local, remoteFile, false);
        }
    }
}
