/*
 * Offers the same remote-file operations as SftpClient, but its protocol hooks go to an FtpsClient
 * instead of the plain connection. Each time connectClient() runs, the settings in the inherited
 * fields and an optional client-side SSLContext are copied onto a new FtpsClient.
 * getSecurityMode() picks the TLS mode, and ImplicitSslFtpClient changes only that hook.
 */
package com.elrorio;

import com.elrorio.inet.r.FtpsClient;

import java.io.File;
import java.security.KeyStore;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An FTP client over TLS, explicit (AUTH TLS on the plain connection), as a
 * {@link RemoteFileSystem}: the methods of {@link SftpClient}, handing on to {@link FtpsClient}.
 */
public class FtpClient extends SftpClient {

    private FtpsClient ftps;
    private SSLContext sslContext;

    public FtpClient(String host, String user, String password) {
        super(host, user, password, 21);
    }

    public FtpClient(String host, String user, String password, int port) {
        super(host, user, password, port);
    }

    /**
     * Uses the key store's keys for the client's side of TLS.
     *
     * @param keyStore the key store
     * @param password the password of its keys
     */
    public void setKeyStore(KeyStore keyStore, String password) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password == null ? new char[0] : password.toCharArray());
        // The context gets this store's key managers and null trust managers, so JSSE uses its
        // default trust managers; it takes effect only at the next connectClient().
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(factory.getKeyManagers(), null, null);
    }

    /** @return the TLS mode of {@link FtpsClient} */
    protected int getSecurityMode() {
        return FtpsClient.AUTH_TLS;
    }

    public Object getConnection() {
        return ftps;
    }

    /**
     * Each connect builds a fresh FtpsClient, so setters called afterwards need a reconnect;
     * setAsciiMode is the exception, since it is applied at once when connected.
     */
    protected void connectClient() throws Exception {
        ftps = new FtpsClient(host, user, password, port);
        ftps.setConnectionType(getSecurityMode());
        if (sslContext != null) {
            ftps.setSslContext(sslContext);
        }
        if (timeout > 0) {
            ftps.setTimeout(timeout);
        }
        ftps.setPassive(passive);
        ftps.setLogStream(logStream);
        ftps.setDebugEnabled(debug);
        ftps.connect();
        // Applied here so the chosen transfer type holds on every new connection.
        applyMode();
    }

    protected void applyMode() throws Exception {
        if (asciiMode) {
            ftps().setAscii();
        } else {
            ftps().setBinary();
        }
    }

    protected void disconnectClient() throws Exception {
        // The null check lets refresh() run before any connect.
        if (ftps != null) {
            ftps.disconnect();
        }
    }

    /**
     * Guards every protocol hook: before connecting they fail with a NestedException rather than a
     * NullPointerException.
     */
    private FtpsClient ftps() throws NestedException {
        if (ftps == null) {
            throw new NestedException("not connected");
        }
        return ftps;
    }

    protected String currentDirectory() throws Exception {
        return ftps().getDir();
    }

    protected void enterDirectory(String path) throws Exception {
        ftps().setDir(path);
    }

    protected Enumeration listEntries() throws Exception {
        return ftps().getDirListing();
    }

    protected void removeFile(String name) throws Exception {
        ftps().deleteFile(name);
    }

    protected void createDir(String name) throws Exception {
        ftps().createRemoteDir(name);
    }

    protected void deleteDir(String name, boolean recursive) throws Exception {
        ftps().deleteDir(name, recursive);
    }

    protected long size(String name) throws Exception {
        return ftps().getFilesize(name);
    }

    protected String command(String line) throws Exception {
        return ftps().queryValue(line);
    }

    protected void download(File local, String remoteFile, long offset) throws Exception {
        // The FtpsClient writes into its local directory, so that is set to the target file's
        // parent. A positive offset resumes the download; zero downloads the whole file under the
        // local file's name.
        ftps().setLocalDirectory(local.getAbsoluteFile().getParentFile());
        if (offset > 0L) {
            ftps().resumeDownload(remoteFile, offset);
        } else {
            ftps().download(local.getName(), remoteFile);
        }
    }

    protected void upload(File local, String remoteFile, long offset) throws Exception {
        // A positive offset resumes the upload from that byte; zero sends the whole file under the
        // remote name.
        if (offset > 0L) {
            ftps().resumeUpload(local, offset);
        } else {
            ftps().upload(local, remoteFile, false);
        }
    }
}
