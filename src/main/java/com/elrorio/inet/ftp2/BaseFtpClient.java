/*
 * Holds the connection, login, TLS, charset and transfer settings of an FTP client, its listener
 * list and a few shared helpers, and declares the protocol operations as abstract methods for a
 * subclass to implement. The setters only store values in protected or private fields and open
 * nothing, so a value changed later counts only for the next operation that reads it. Events go
 * out through fireEvent to every registered Listener, and the optional trace stream receives the
 * lines passed to trace.
 */
package com.elrorio.inet.ftp2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * The settings, listeners and helpers of an FTP client; the protocol itself is its subclass's.
 * The owner is the client whose listing parser the session uses and in whose name events are
 * fired: the client itself unless another takes it over.
 * @see FtpClient
 */
public abstract class BaseFtpClient {

    /**
     * Receives the events of an FTP client.
     */
    public interface Listener extends EventListener {
        /**
         * Called once for each fired event, on the thread that calls fireEvent; a listener has to
         * tell event types apart itself.
         */
        void onEvent(EventObject event);
    }

    protected String host;
    protected int port;
    protected String localAddress;
    protected int localPort;
    protected String username;
    protected String password;
    protected String account;
    protected KeyStore keyStore;
    protected String keyStorePassword;
    protected KeyStore trustStore;
    protected String trustStorePassword;
    protected String protocol;
    protected String charset;
    /**
     * setOwner maps null back to this, so that setter cannot leave the owner null.
     */
    protected BaseFtpClient owner = this;
    protected String fileName;
    protected String localPath;
    /**
     * The default chunk size of 8192 bytes holds until setBufferSize replaces it.
     */
    protected int bufferSize = 8192;
    /**
     * Volatile, so that a cancel called from another thread is seen by a loop running on the
     * transfer's thread; nothing in this class sets it back to false.
     */
    protected volatile boolean cancelled;
    protected boolean autoTransferType;

    private FileListParser listParser;
    private boolean progressEnabled;
    private String sourceCharset;
    private String targetCharset;
    private String localHost;
    private PrintStream traceStream;
    /**
     * A synchronized Vector, so adding and removing listeners from several threads does not
     * corrupt the list.
     */
    private final Vector listeners = new Vector();

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * The local address and port to connect from (null and 0 for any).
     */
    public void setLocalAddress(String localAddress, int localPort) {
        this.localAddress = localAddress;
        this.localPort = localPort;
    }

    /**
     * All three stay as given until the next call; the account may be passed as null, as
     * Connection2 does.
     */
    public void setUser(String username, String password, String account) {
        this.username = username;
        this.password = password;
        this.account = account;
    }

    /**
     * Connects over TLS with these key and trust stores.
     */
    public void setSecurity(KeyStore keyStore, String keyStorePassword, KeyStore trustStore, String trustStorePassword, String protocol) {
        // Only stores the key stores, their passwords and the protocol name; no TLS context is
        // built here, so bad values show up only when they are used.
        this.keyStore = keyStore;
        this.keyStorePassword = keyStorePassword;
        this.trustStore = trustStore;
        this.trustStorePassword = trustStorePassword;
        this.protocol = protocol;
    }

    /**
     * The charset of the control connection (null: the platform's).
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setOwner(BaseFtpClient owner) {
        // A null owner means the client acts for itself again.
        this.owner = owner == null ? this : owner;
    }

    public FileListParser getListParser() {
        return listParser;
    }

    public void setListParser(FileListParser listParser) {
        this.listParser = listParser;
    }

    /**
     * The local file that the next transfer reads or writes, for its events and its text/binary
     * choice.
     */
    public void setLocalFile(String localPath, String fileName) {
        this.localPath = localPath;
        // Each call overwrites both values; a transfer reads whichever path and name were set
        // last.
        this.fileName = fileName;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setAutoTransferType(boolean autoTransferType) {
        this.autoTransferType = autoTransferType;
    }

    public void cancel() {
        // Only raises the flag; a running transfer has to check cancelled to stop.
        cancelled = true;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    /**
     * The charsets of local text (source) and of the server's text (target) for ASCII transfers.
     */
    public void setCharsets(String sourceCharset, String targetCharset) {
        this.sourceCharset = sourceCharset;
        this.targetCharset = targetCharset;
    }

    public String getSourceCharset() {
        return sourceCharset;
    }

    public String getTargetCharset() {
        return targetCharset;
    }

    /**
     * The address announced to the server for active data connections (null: that of the
     * control connection).
     */
    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setTraceStream(PrintStream traceStream) {
        this.traceStream = traceStream;
    }

    protected void trace(String line) {
        // Stays silent when no trace stream is set and for null lines, so callers may trace
        // without checking first.
        if (traceStream != null && line != null) {
            traceStream.println(line);
        }
    }

    public void addListener(Listener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(Listener listener) {
        listeners.removeElement(listener);
    }

    protected void fireEvent(EventObject event) {
        // Dispatches over a snapshot, so a listener that adds or removes listeners during onEvent
        // does not disturb this loop, and one removed mid-dispatch still gets the current event. A
        // listener that throws stops the remaining ones from being called.
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            ((Listener) targets[i]).onEvent(event);
        }
    }

    /**
     * Skips the local source of an upload to the offset that the upload resumes from.
     */
    protected void openStreams0(InputStream input, long offset) throws FtpException {
        try {
            // Calls skip repeatedly, since skip may return less than asked. With an offset of 100:
            // skip gives 60, so 40 are left; skip then gives 0, so one byte is read instead,
            // leaving 39; and so on down to 0. A read of -1 first means the file ends before the
            // offset. An offset of 0 or less skips nothing.
            long left = offset;
            while (left > 0L) {
                long skipped = input.skip(left);
                if (skipped <= 0L) {
                    if (input.read() < 0) {
                        throw new FtpException("local file shorter than " + offset);
                    }
                    skipped = 1L;
                }
                left -= skipped;
            }
        } catch (IOException e) {
            // Keeps the IOException as the cause, so callers see the underlying failure through
            // the FtpException.
            throw new FtpException(e.getMessage(), e);
        }
    }

    protected InputStreamReader openReader(InputStream input) throws UnsupportedEncodingException {
        // An unknown charset name throws here, when the reader is made, and not when setCharset
        // stored it.
        return charset != null ? new InputStreamReader(input, charset) : new InputStreamReader(input);
    }

    public void removeDirectory(String remoteDirectory) throws FtpException {
        // Sends RMD with the path as given; how the reply is handled, and whether a failure reply
        // throws, is up to the subclass's sendCommand.
        sendCommand("RMD " + remoteDirectory);
    }

    /**
     * None of the operations from here on has a body in this class; connecting, login, transfers,
     * listings, and settings such as passive mode, timeouts and the port range all belong to the
     * subclass.
     */
    public abstract void connect() throws FtpException;

    public abstract void login(boolean automatic) throws FtpException;

    public abstract void configureParser() throws FtpException;

    public abstract void disconnect();

    public abstract boolean checkConnected();

    public abstract String sendLine(String line) throws FtpException;

    public abstract String sendCommand(String command) throws FtpException;

    public abstract boolean supportsFeature(String feature);

    public abstract OutputStream openOutputStream(String remoteName, boolean append, long offset) throws FtpException;

    public abstract String storeFile(InputStream inputStream, String remoteName) throws FtpException;

    /**
     * Connection2 passes its resume offset and the local file length here; openStreams0 above can
     * skip a local input to such an offset.
     */
    public abstract String transfer(InputStream inputStream, String remoteName, boolean append, long offset, long length, boolean unique) throws FtpException;

    public abstract InputStream openInputStream(String remoteName, long offset) throws FtpException;

    public abstract void retrieveFile(OutputStream outputStream, String remoteName, long offset) throws FtpException;

    public abstract long getSize(String remoteName) throws FtpException;

    public abstract Date getModifiedDate(String remoteName) throws FtpException;

    public abstract void setCreatedDate(String remoteName, Date date) throws FtpException;

    public abstract void setAccessedDate(String remoteName, Date date) throws FtpException;

    public abstract void setModifiedDate(String remoteName, Date date) throws FtpException;

    public abstract void deleteFile(String remoteName) throws FtpException;

    public abstract void renameFile(String oldName, String newName) throws FtpException;

    public abstract String getText(String extra) throws FtpException;

    /**
     * The list methods return raw Vectors; Connection2 reads the elements from listEntries as
     * FtpListingEntry.
     */
    public abstract Vector listEntries(String extra) throws FtpException;

    public abstract FtpListingEntry listDetails(String pathname) throws FtpException;

    public abstract Vector listFilesMatching(String path, String match) throws FtpException;

    public abstract Vector listFiles(String path) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract Vector listNames(String extra) throws FtpException;

    public abstract String getCurrentDirectory() throws FtpException;

    public abstract void changeDirectory(String remoteDirectory) throws FtpException;

    public abstract void changeToParentDirectory() throws FtpException;

    public abstract void setFailOnError(boolean failOnError);

    public abstract boolean isFailOnError();

    public abstract void makeDirectory(String remoteDirectory) throws FtpException;

    public abstract void deleteEntry(String remoteName, boolean directory) throws FtpException;

    public abstract String getServerType() throws FtpException;

    public abstract String getStatus() throws FtpException;

    public abstract int getTransferType();

    public abstract void setExtendedAddressing(boolean extendedAddressing);

    public abstract boolean isExtendedAddressing();

    public abstract void setTransferType(int transferType) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean passive);

    public abstract void setReadTimeout(int readTimeout);

    public abstract void setWriteTimeout(int writeTimeout);

    public abstract void setCustomHostFormat(String customHostFormat) throws FtpException;

    public abstract void setKeepAlive(boolean keepAlive);

    public abstract boolean isKeepAlive();

    public abstract int getReplyCode();

    public abstract int getRetryCount();

    public abstract void setPortBeforeTransfer(boolean portBeforeTransfer);

    public abstract boolean isPortBeforeTransfer();

    public abstract void setRetryCount(int retryCount);

    public abstract int getPortRangeStart();

    public abstract int getPortRangeEnd();

    public abstract void setPortRangeStart(int portRangeStart);

    public abstract void setPortRangeEnd(int portRangeEnd);

    public abstract void sendSiteCommand(String site, String command) throws FtpException;

    public abstract void readReply() throws FtpException;

}
