package com.elrorio.inet.r;

import com.elrorio.inet.ftp2.ConnectEvent;
import com.elrorio.inet.ftp2.FtpEvent;
import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.ftp2.FtpListingParser;
import com.elrorio.inet.ftp2.LoginEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLContext;

/**
 * An FTP session over TLS (RFC 4217) in terms of files and folders, over an {@link FtpConnection}:
 * implicit TLS from the start, or explicit after AUTH TLS / AUTH SSL on the plain connection.
 */
public class FtpsClient {

    /** Explicit TLS: AUTH TLS on the plain control connection. */
    public static final int AUTH_TLS = 0;
    /** Explicit, the older way: AUTH SSL. */
    public static final int AUTH_SSL = 1;
    /** Implicit: TLS from the first byte. */
    public static final int IMPLICIT_SSL = 2;
    /** The security modes under the names that scripts choose them by. */
    public static final int DEFAULT_SECURITY = AUTH_TLS;
    /**
     * Aliases of AUTH_SSL and IMPLICIT_SSL. They must keep the same values, because
     * setSecurityMode passes them straight to setConnectionType.
     */
    public static final int ALTERNATE_SECURITY = AUTH_SSL;
    public static final int EXTENDED_SECURITY = IMPLICIT_SSL;

    private String host;
    private String user;
    private String password;
    /**
     * -1 means the port is chosen when connecting: 990 for implicit TLS, otherwise
     * FtpConnection.DEFAULT_PORT.
     */
    private int port = -1;
    private boolean retryEnabled;
    private String remoteTarget;
    private int connectionType = AUTH_TLS;
    private boolean passive = true;
    private boolean debugEnabled;
    private PrintStream logStream;
    private String encoding;
    private int timeout = 30000;
    /**
     * The FTP TYPE code: 'I' for binary, 'A' for text. It is kept while not connected and sent
     * after login.
     */
    private char transferType = 'I';
    private boolean autoType;
    private SSLContext sslContext;
    private SessionValidator sessionValidator;
    private File localDirectory = new File(".");
    private FtpConnection connection;
    /**
     * Vector is synchronized; fireEvent copies it to an array, so a listener may add or remove
     * listeners during dispatch.
     */
    private final Vector visitors = new Vector();

    /**
     * A client to be given its host, user, password (and port: the mode's own when not set).
     */
    public FtpsClient() {
    }

    public FtpsClient(String host, String user, String password, int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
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

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The charset of the control connection (null: the platform's).
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public SessionValidator getSessionValidator() {
        return sessionValidator;
    }

    public void setSessionValidator(SessionValidator sessionValidator) {
        this.sessionValidator = sessionValidator;
    }

    /**
     * The TLS context (keys and trusted certificates); the platform's default when not set.
     */
    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setSecurityMode(int securityMode) {
        setConnectionType(securityMode);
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
            setDebugEnabled(value);
        } else {
            throw new FtpException("unknown flag " + flag);
        }
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    public void setEchoEnabled(boolean echoEnabled) {
        setDebugEnabled(echoEnabled);
    }

    public void setOutput(PrintStream output) {
        setLogStream(output);
    }

    public PrintStream getDebugStream() {
        return logStream;
    }

    public void setLocalDirectory(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setLocalDir(File localDirectory) {
        setLocalDirectory(localDirectory);
    }

    /**
     * @return the control connection, to be closed when given up (null when not connected)
     */
    public Closeable getSocket() {
        // Copied to a local, so the Closeable keeps closing the connection it was made for, even
        // after disconnect() or a new connect() replaces the field.
        final FtpConnection c = connection;
        if (c == null) {
            return null;
        }
        return new Closeable() {
            public void close() {
                c.disconnect();
            }
        };
    }

    public Closeable getConnection() {
        return getSocket();
    }

    public void addListener(EventVisitor visitor) {
        visitors.addElement(visitor);
    }

    public void removeListener(EventVisitor visitor) {
        visitors.removeElement(visitor);
    }

    void fireEvent(FtpEvent event) {
        Object[] targets = visitors.toArray();
        for (int i = 0; i < targets.length; i++) {
            event.accept((EventVisitor) targets[i]);
        }
    }

    public void setAscii() throws FtpException {
        autoType = false;
        setType('A');
    }

    public void setAlternateMode() throws FtpException {
        setAscii();
    }

    public void setDefaultMode() throws FtpException {
        setBinary();
    }

    public void setBinary() throws FtpException {
        autoType = false;
        setType('I');
    }

    /**
     * Sends text files (by their names' types) as text, the others as binary.
     */
    public void setAuto(boolean auto) {
        autoType = auto;
    }

    /**
     * Stored even when not connected; connect() then sends it after login.
     */
    private void setType(char type) throws FtpException {
        transferType = type;
        if (connection != null) {
            connection.sendTypeCode(type);
        }
    }

    public void connect() throws FtpException {
        Logger logger = new Logger(debugEnabled ? Logger.Level.FINE : Logger.Level.OFF,
            logStream != null ? logStream : System.out);
        SSLContext context = sslContext;
        if (context == null) {
            try {
                // NoSuchAlgorithmException from the default context is rethrown as FtpException.
                context = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
        // Example: port unset with IMPLICIT_SSL gives 990; port 2121 is used as given in any mode.
        int actualPort = port >= 0 ? port : connectionType == IMPLICIT_SSL ? 990 : FtpConnection.DEFAULT_PORT;
        ConnectionParameters params = new ConnectionParameters(host, actualPort);
        params.setConnectionTimeout(timeout);
        if (connectionType == IMPLICIT_SSL) {
            connection = FtpConnection.connectSecure(this, params, context, null, logger);
        } else {
            connection = FtpConnection.connect(this, params, context, null, logger);
            // The upgrade comes before login, so the user and password go out only after AUTH.
            connection.upgradeControlChannel(connectionType == AUTH_SSL ? "SSL" : "TLS");
        }
        fireEvent(new ConnectEvent(this, host, host, actualPort));
        connection.login(user, password);
        fireEvent(new LoginEvent(this, user, host));
        // Sends the type chosen before connecting, since setType could not send it then.
        connection.sendTypeCode(transferType);
    }

    /**
     * Logs in again as another user (with the password set), on the open connection.
     */
    public void sendUser(String user) throws FtpException {
        this.user = user;
        open().login(user, password);
        fireEvent(new LoginEvent(this, user, host));
    }

    public void disconnect() {
        if (connection == null) {
            return;
        }
        try {
            // A failing QUIT is ignored, so the socket is still closed and the field still
            // cleared.
            connection.quit();
        } catch (FtpException e) {
            // the server may be gone already
        }
        connection.disconnect();
        connection = null;
    }

    private FtpConnection open() throws FtpException {
        // Every command goes through here; a closed or missing connection gives "not connected".
        if (connection == null || connection.isClosed()) {
            throw new FtpException("not connected");
        }
        return connection;
    }

    private void openData() throws FtpException {
        if (passive) {
            open().openDataChannel(false);
        } else {
            // Active mode listens on a port within the range held by the connection.
            open().openActiveChannel(FtpConnection.getMinPortOf(connection), FtpConnection.getMaxPortOf(connection));
        }
    }

    /**
     * @return the current remote directory (the quoted path of the server's reply)
     */
    public String getDir() throws FtpException {
        String text = open().getCurrentDirectory();
        // Example: the reply text "/home/u" is current directory gives /home/u. With fewer than
        // two quotes, the trimmed text is returned.
        int first = text.indexOf('"');
        int last = text.lastIndexOf('"');
        return first >= 0 && last > first ? text.substring(first + 1, last) : text.trim();
    }

    public void setDir(String directory) throws FtpException {
        open().sendCommand("CWD " + directory);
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
        open().sendCommand("SITE CHMOD " + mode + " " + name);
    }

    /**
     * @return the server's reply to the command line
     */
    public String queryValue(String command) throws FtpException {
        return open().sendCommand(command).getText();
    }

    /**
     * @return the server's status
     */
    public String queryDefault() throws FtpException {
        return open().getSystemStatus();
    }

    public void createRemoteDir(String directory) throws FtpException {
        open().sendCommand("MKD " + directory);
    }

    public void removeRemoteDir(String directory) throws FtpException {
        deleteDir(directory, false);
    }

    public void deleteRemoteFile(String name) throws FtpException {
        deleteFile(name);
    }

    /**
     * @return the {@link FtpListingEntry} entries of the current directory
     */
    public Enumeration getDirListing() throws FtpException {
        // The data channel must be set up (PASV or PORT) before the LIST command opens it.
        openData();
        Socket data = open().openListChannel(null);
        try {
            InputStream in = data.getInputStream();
            BufferedReader reader = new BufferedReader(encoding != null ? new InputStreamReader(in, encoding) : new InputStreamReader(in));
            // The socket is closed in the finally block, so the parser must have read the whole
            // listing before it returns.
            return new FtpListingParser().parseEntries(reader);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // Also reads the transfer's final reply on the control connection, which keeps the
            // dialogue in step.
            closeData(data);
        }
    }

    /**
     * @return the entries of the current directory whose names match the regular expression
     */
    public Enumeration getDirListingRegex(String regex) throws FtpException {
        Regex pattern;
        try {
            pattern = new Perl5RegexFactory().create(regex);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        Vector matching = new Vector();
        // The listing is complete before any entry is looked at, so commands sent for the entries
        // do not meet an open transfer.
        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            FtpListingEntry entry = (FtpListingEntry) e.nextElement();
            if (pattern.matches(entry.getName())) {
                matching.addElement(entry);
            }
        }
        return matching.elements();
    }

    public void deleteFile(String name) throws FtpException {
        open().sendCommand("DELE " + name);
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
    public void deleteFilesMatching(String regex) throws FtpException {
        for (Enumeration e = getDirListingRegex(regex); e.hasMoreElements(); ) {
            FtpListingEntry entry = (FtpListingEntry) e.nextElement();
            if (!entry.isDirectory()) {
                deleteFile(entry.getName());
            }
        }
    }

    /**
     * Deletes a folder of the current directory; with its contents when recursive.
     */
    public void deleteDir(String directory, boolean recursive) throws FtpException {
        // Goes into the folder, empties it depth first, and goes back up in a finally block, so a
        // failure part way leaves the session in the directory it started in.
        if (recursive) {
            String previous = getDir();
            setDir(directory);
            try {
                for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
                    FtpListingEntry entry = (FtpListingEntry) e.nextElement();
                    // Skips "." and "..", which would otherwise make it delete the folder itself
                    // or its parent.
                    if (".".equals(entry.getName()) || "..".equals(entry.getName())) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        deleteDir(entry.getName(), true);
                    } else {
                        deleteFile(entry.getName());
                    }
                }
            } finally {
                setDir(previous);
            }
        }
        // RMD runs from the parent directory, where the name given is valid.
        open().sendCommand("RMD " + directory);
    }

    /**
     * @return whether the server knows the command (its HELP on it is no error reply)
     */
    public boolean isFeatureSupported(String command) {
        try {
            open().sendCommand("HELP " + command);
            return true;
        } catch (FtpException unknown) {
            return false;
        }
    }

    /**
     * @return the path on the server that a file of this name has in the current directory
     */
    public String resolveRemoteName(String name) throws FtpException {
        String dir = getDir();
        // Example: "/pub" and "a.txt" give "/pub/a.txt"; "/" and "a.txt" give "/a.txt".
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    /**
     * @return the size of a remote file (SIZE)
     */
    public long getFilesize(String name) throws FtpException {
        String text = open().sendCommand("SIZE " + name).getText().trim();
        try {
            // The number is taken after the last space. Example: "1024" gives 1024, "size is 1024"
            // gives 1024. Text with no number raises FtpException.
            return Long.parseLong(text.substring(text.lastIndexOf(' ') + 1));
        } catch (NumberFormatException e) {
            throw new FtpException("no size in " + text, e);
        }
    }

    /**
     * Goes on with the download of a remote file into the local directory from the offset (the
     * size of its local part) on.
     */
    public void resumeDownload(String remoteFile, long offset) throws FtpException {
        // The local name is the last part of the remote path: "dir/a.bin" appends to a.bin in the
        // local directory.
        download(new File(remoteFile).getName(), remoteFile, offset);
    }

    /**
     * Downloads a remote file of the current directory into the local directory.
     */
    public void download(String localName, String remoteFile) throws FtpException {
        download(localName, remoteFile, 0L);
    }

    private void download(String localName, String remoteFile, long offset) throws FtpException {
        // Order: TYPE, then the data channel, then REST directly before RETR, because REST applies
        // to the transfer command that follows it.
        sendType(remoteFile);
        openData();
        if (offset > 0L) {
            open().sendCommand("REST " + offset);
        }
        Socket data = open().openRetrieveChannel(remoteFile);
        OutputStream out = null;
        try {
            // Appends when resuming, so the new bytes follow the local part; with offset 0 the
            // file is truncated.
            out = new FileOutputStream(new File(localDirectory, localName), offset > 0L);
            IOTools.copy(data.getInputStream(), out);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(out);
            closeData(data);
        }
    }

    /**
     * Uploads a local file into the current directory under its own name.
     */
    public void upload(File local) throws FtpException {
        upload(local, local.getName());
    }

    public void uploadFile(File local) throws FtpException {
        upload(local);
    }

    /**
     * Uploads a local file into the current directory under the given remote name.
     */
    public void uploadFileTo(File local, String remoteName) throws FtpException {
        upload(local, remoteName);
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
            // A failed attempt is retried once when retry is on, from the size already on the
            // server. A second failure is thrown.
            upload(local, remoteName, resume ? remoteSize(remoteName) : 0L);
        } catch (FtpException e) {
            if (!retryEnabled) {
                throw e;
            }
            upload(local, remoteName, remoteSize(remoteName));
        }
    }

    /**
     * @return the size of a remote file (SIZE); 0 when it isn't there
     */
    private long remoteSize(String remoteName) {
        try {
            // Any FtpException, not only a missing file, gives 0, and the upload then starts from
            // the beginning.
            return getFilesize(targetName(remoteName));
        } catch (FtpException absent) {
            return 0L;
        }
    }

    /**
     * Downloads a folder of the current directory with all it holds into the local directory;
     * each file is tried up to retryLimit more times, retryInterval seconds apart.
     */
    public void downloadDir(String remoteDirectory, int retryLimit, int retryInterval, boolean checksum) throws FtpException {
        File target = new File(localDirectory, new File(remoteDirectory).getName());
        // An existing folder is reused; mkdirs also creates missing parents.
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new FtpException("cannot make " + target);
        }
        // The local and remote directories are both saved here and restored in the finally block,
        // so each recursive call returns to its parent on both sides.
        File previousLocal = localDirectory;
        String previous = getDir();
        setDir(remoteDirectory);
        localDirectory = target;
        try {
            for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
                FtpListingEntry entry = (FtpListingEntry) e.nextElement();
                if (".".equals(entry.getName()) || "..".equals(entry.getName())) {
                    continue;
                }
                // Names such as "../x" or "a/b" differ from their last path part and are refused,
                // so every file lands directly in target.
                if (!entry.getName().equals(new File(entry.getName()).getName())) {
                    throw new FtpException("unusable file name " + entry.getName());
                }
                if (entry.isDirectory()) {
                    downloadDir(entry.getName(), retryLimit, retryInterval, checksum);
                    continue;
                }
                // attempt counts from 0: retryLimit 2 allows 3 tries in all. A checksum mismatch
                // is retried like a failed download.
                for (int attempt = 0; ; attempt++) {
                    try {
                        download(entry.getName(), entry.getName());
                        if (checksum) {
                            // localDirectory is target at this point, so this is the file just
                            // written.
                            verifyChecksum(new File(target, entry.getName()), entry.getName());
                        }
                        break;
                    } catch (FtpException failed) {
                        if (attempt >= retryLimit) {
                            throw failed;
                        }
                        pause(retryInterval);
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
            // A failing MKD is ignored. If the folder really could not be made, the CWD after it
            // fails instead.
            createRemoteDir(directory.getName());
        } catch (FtpException exists) {
            // the folder may be there already
        }
        setDir(directory.getName());
        try {
            // listFiles gives null when the path is no directory or cannot be read. The filter is
            // applied to folders too, so a filter that refuses folders also stops the recursion.
            File[] files = filter == null ? directory.listFiles() : directory.listFiles(filter);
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
                        upload(files[i]);
                        if (checksum) {
                            // Checked under targetName, the path the upload stored it under.
                            verifyChecksum(files[i], targetName(files[i].getName()));
                        }
                        break;
                    } catch (FtpException failed) {
                        if (attempt >= retryLimit) {
                            throw failed;
                        }
                        pause(retryInterval);
                    }
                }
            }
        } finally {
            setDir(previous);
        }
    }

    private static void pause(int seconds) {
        try {
            // Multiplying by a long avoids int overflow for large second counts.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the next try follows without the full pause.
            Thread.currentThread().interrupt();
        }
    }

    private String targetName(String remoteName) {
        if (remoteTarget == null || remoteTarget.length() == 0) {
            return remoteName;
        }
        // Example: "up" or "up/" with "a.txt" gives "up/a.txt"; with no target, the name stays as
        // it is.
        return remoteTarget.endsWith("/") ? remoteTarget + remoteName : remoteTarget + "/" + remoteName;
    }

    /**
     * Goes on with the upload of a file from the offset (the size of its remote part) on.
     */
    public void resumeUpload(File local, long offset) throws FtpException {
        upload(local, local.getName(), offset);
    }

    private void upload(File local, String remoteName) throws FtpException {
        upload(local, remoteName, 0L);
    }

    private void upload(File local, String remoteName, long offset) throws FtpException {
        // With auto type on, the type follows the local file's name, not the remote one.
        sendType(local.getName());
        openData();
        if (offset > 0L) {
            open().sendCommand("REST " + offset);
        }
        Socket data = open().openStoreChannel(targetName(remoteName));
        InputStream in = null;
        try {
            in = new FileInputStream(local);
            // Skips the bytes the server already has, so the upload continues at the remote
            // offset.
            in.skip(offset);
            OutputStream out = data.getOutputStream();
            IOTools.copy(in, out);
            // Flushed before closeData closes the socket and waits for the final reply.
            out.flush();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
            closeData(data);
        }
    }

    /**
     * Compares the MD5 digest of a local file with the server's (XMD5) digest of the remote file.
     * @throws FtpException if they differ
     */
    public void verifyChecksum(File local, String remoteFile) throws FtpException {
        // XMD5 is sent before the local file is read; an error reply or a failure to read the file
        // ends the check with FtpException.
        String reply = open().sendCommand("XMD5 " + remoteFile).getText();
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(local);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file. An empty file digests no bytes and still
            // gives the MD5 of nothing.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            byte[] sum = digest.digest();
            for (int i = 0; i < sum.length; i++) {
                // "& 15" drops the sign bits of negative bytes: (byte) -1 gives "ff". forDigit
                // writes lowercase hex, which is why the reply is lowercased.
                hex.append(Character.forDigit((sum[i] >> 4) & 15, 16)).append(Character.forDigit(sum[i] & 15, 16));
            }
            // The digest only has to appear somewhere in the reply, whatever text the server puts
            // around it.
            if (reply.toLowerCase().indexOf(hex.toString()) < 0) {
                throw new FtpException("checksum of " + remoteFile + " differs: " + reply);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
        }
    }

    private void sendType(String fileName) throws FtpException {
        if (autoType) {
            // The content type is guessed from the name's extension; an unknown extension gives
            // null and binary.
            String type = java.net.URLConnection.guessContentTypeFromName(fileName);
            char wanted = type != null && type.startsWith("text/") ? 'A' : 'I';
            // TYPE is only sent when it changes.
            if (wanted != transferType) {
                setType(wanted);
            }
        }
    }

    private void closeData(Socket data) throws FtpException {
        try {
            // The reply is read even when closing fails, so the next command does not get this
            // transfer's final reply.
            data.close();
        } catch (IOException ignored) {
            // already closed
        }
        open().readReply();
    }
}
