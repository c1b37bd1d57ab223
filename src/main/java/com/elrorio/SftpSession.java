package com.elrorio;

import com.elrorio.inet.hostkeys.SftpConnectionSettings;

import java.io.File;
import java.util.Enumeration;

/**
 * The SSH connection of a {@link ConnectionProfile} (TYPE_HTTP, port 22) as a
 * {@link RemoteFileSystem}: connects and disconnects through
 * {@link com.elrorio.inet.transport.SftpClient}, whose session is a remote shell; the file
 * operations, which that client has none of, fail with an {@link UnsupportedOperationException}.
 */
public class SftpSession extends SftpClient {

    private final SftpConnectionSettings settings;
    private com.elrorio.inet.transport.SftpClient ssh;

    public SftpSession(SftpConnectionSettings settings) {
        super(settings.getHost(), null, null, settings.getPort());
        this.settings = settings;
    }

    /** Sets the timeout (milliseconds). */
    public void setTimeout(int timeout) {
        setBufferSize(timeout);
    }

    public Object getConnection() {
        return ssh;
    }

    protected void connectClient() throws Exception {
        SftpConnectionSettings connection = new SftpConnectionSettings(settings);
        connection.setPort(port);
        if (timeout > 0) {
            connection.setTimeout(timeout);
        }
        ssh = new com.elrorio.inet.transport.SftpClient(connection);
        ssh.connect();
    }

    protected void applyMode() {
    }

    protected void disconnectClient() {
        if (ssh != null) {
            ssh.disconnect();
        }
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("no file operations over the SSH shell session");
    }

    protected String currentDirectory() {
        throw unsupported();
    }

    protected void enterDirectory(String path) {
        throw unsupported();
    }

    protected Enumeration listEntries() {
        throw unsupported();
    }

    protected void removeFile(String name) {
        throw unsupported();
    }

    protected void createDir(String name) {
        throw unsupported();
    }

    protected void deleteDir(String name, boolean recursive) {
        throw unsupported();
    }

    protected long size(String name) {
        throw unsupported();
    }

    protected String command(String line) {
        throw unsupported();
    }

    protected void download(File local, String remoteFile, long offset) {
        throw unsupported();
    }

    protected void upload(File local, String remoteFile, long offset) {
        throw unsupported();
    }
}
