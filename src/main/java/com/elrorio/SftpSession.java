/*
 * Adapts a RemoteFileClient to the operations SftpClient calls. connectClient builds the client
 * from the stored settings plus the inherited port, timeout, log stream and debug flag, connects
 * it, then applies the transfer mode. Every later operation reaches the client through a guard
 * that throws until connectClient has run. Listings become numbered FtpListingEntry objects,
 * downloads first point the client at the local file's folder, uploads resume when given a
 * positive offset, and raw commands are refused.
 */
package com.elrorio;

import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.inet.ftp2.FtpListingEntry;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SFTP connection of a {@link ConnectionProfile} (TYPE_HTTP, port 22) and of an SFTP resource
 * as a {@link RemoteFileSystem}: its file operations go to {@link RemoteFileClient}; the raw
 * commands (XMD5), which SFTP has none of, fail with an {@link UnsupportedOperationException}.
 */
public class SftpSession extends SftpClient {

    private final SftpConnectionSettings settings;
    /**
     * Stays null until connectClient runs, which is what the sftp() guard and disconnectClient
     * test for.
     */
    private RemoteFileClient sftp;

    public SftpSession(SftpConnectionSettings settings) {
        super(settings.getHost(), null, null, settings.getPort());
        this.settings = settings;
    }

    /** Sets the timeout (milliseconds). */
    public void setTimeout(int timeout) {
        setBufferSize(timeout);
    }

    public Object getConnection() {
        return sftp;
    }

    protected void connectClient() throws Exception {
        // The per-connection settings take the inherited port, so the port held by SftpClient wins
        // over the one in the stored settings.
        SftpConnectionSettings connection = new SftpConnectionSettings(settings);
        connection.setPort(port);
        // A zero or negative timeout leaves the settings' own timeout in place.
        if (timeout > 0) {
            connection.setTimeout(timeout);
        }
        sftp = new RemoteFileClient(connection, getLocalDirectory());
        if (logStream != null) {
            sftp.setLogStream(logStream);
        }
        sftp.setDebugLogging(debug);
        sftp.connect();
        // The mode is applied only after connect, so asciiMode as set before connecting takes
        // effect on the live client.
        applyMode();
    }

    protected void applyMode() {
        if (asciiMode) {
            sftp.setTextMode();
        } else {
            sftp.setBinaryMode();
        }
    }

    protected void disconnectClient() {
        // Allows disconnecting a session that never connected.
        if (sftp != null) {
            sftp.disconnect();
        }
    }

    /**
     * Throws NestedException rather than letting a call on a null client fail.
     */
    private RemoteFileClient sftp() throws NestedException {
        if (sftp == null) {
            throw new NestedException("not connected");
        }
        return sftp;
    }

    protected String currentDirectory() throws Exception {
        return sftp().getRemoteDirectory();
    }

    protected void enterDirectory(String path) throws Exception {
        sftp().changeDirectory(path);
    }

    /** @return the remote directory's {@link RemoteFile2}s as {@link FtpListingEntry}s */
    protected Enumeration listEntries() throws Exception {
        Vector entries = new Vector();
        for (Enumeration e = sftp().listFiles(); e.hasMoreElements();) {
            RemoteFile2 file = (RemoteFile2) e.nextElement();
            // The running list size becomes the entry's index, so the third file listed gets 2; a
            // directory is marked from isDirectory.
            entries.addElement(new FtpListingEntry(file.getName(), file.getLength(), null, null, null, null, null,
                file.isDirectory(), false, null, entries.size(), null));
        }
        return entries.elements();
    }

    protected void removeFile(String name) throws Exception {
        sftp().deleteFile(name);
    }

    protected void createDir(String name) throws Exception {
        sftp().createDirectory(name);
    }

    protected void deleteDir(String name, boolean recursive) throws Exception {
        sftp().deleteRemote(name, recursive);
    }

    protected long size(String name) throws Exception {
        return sftp().getLongProperty(name);
    }

    protected void rename(String from, String to) throws Exception {
        sftp().renameFile(from, to);
    }

    protected Date modifiedDate(String file) throws Exception {
        return sftp().getDateProperty(file);
    }

    /**
     * Always throws, whatever the line holds.
     */
    protected String command(String line) {
        throw new UnsupportedOperationException("no raw commands over SFTP");
    }

    protected void download(File local, String remoteFile, long offset) throws Exception {
        // The client writes downloads by name into its local directory, so for /tmp/a.txt it is
        // pointed at /tmp and given a.txt.
        sftp().setLocalDirectory(local.getAbsoluteFile().getParentFile());
        sftp().downloadFile(local.getName(), remoteFile, offset);
    }

    protected void upload(File local, String remoteFile, long offset) throws Exception {
        // An offset of zero or below sends the whole file instead of resuming.
        if (offset > 0L) {
            sftp().resumeUpload(local, remoteFile, offset);
        } else {
            sftp().uploadFileTo(local, remoteFile);
        }
    }
}
