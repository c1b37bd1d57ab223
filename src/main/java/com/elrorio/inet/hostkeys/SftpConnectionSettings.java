package com.elrorio.inet.hostkeys;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.KeyPair;

/**
 * What an SSH/SFTP client needs to reach and log in to a server: host, port, user, password or
 * private key, time-out and retries, and the known host keys it checks the server's key against.
 */
public class SftpConnectionSettings implements Connection {

    /** The port of SSH. */
    public static final int DEFAULT_PORT = 22;

    private String host;
    private int port = DEFAULT_PORT;
    private String username;
    private String password;
    private File keyFile;
    private String keyPassphrase;
    private KeyPair keyPair;
    private int timeout;
    private int retries;
    private KnownHosts knownHosts = new KnownHosts();
    /**
     * The store is built over this same list, so keys it learns appear in getKnownHosts().
     */
    private HostKeyStore hostKeyStore = new KnownHostsStore(knownHosts);

    public SftpConnectionSettings(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    public SftpConnectionSettings(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public SftpConnectionSettings(SftpConnectionSettings other) {
        Assert.notNull(other);
        host = other.host;
        port = other.port;
        username = other.username;
        password = other.password;
        keyFile = other.keyFile;
        keyPassphrase = other.keyPassphrase;
        keyPair = other.keyPair;
        timeout = other.timeout;
        retries = other.retries;
        // The known hosts, the store and the key pair are shared with the original, not copied, so
        // keys learned through either are seen by both.
        knownHosts = other.knownHosts;
        hostKeyStore = other.hostKeyStore;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The aliases getHostname, setHostname, setPortNumber and getUsername read and write the same
     * fields.
     */
    public String getHostname() {
        return getHost();
    }

    public void setHostname(String host) {
        setHost(host);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPortNumber(int port) {
        setPort(port);
    }

    public String getUserName() {
        return username;
    }

    public String getUsername() {
        return getUserName();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The private key file to log in with (one without a passphrase).
     */
    public void setKeyFile(File keyFile) {
        // This also clears any passphrase set before.
        setPrivateKey(keyFile, null);
    }

    public void setPrivateKey(File keyFile, String passphrase) {
        this.keyFile = keyFile;
        this.keyPassphrase = passphrase;
    }

    /**
     * The key pair to log in with, already loaded.
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /** The key pair set, else the one of the private key file (loaded once). */
    @Override
    public KeyPair getKeyExchange() {
        // A key pair set directly wins over the key file. The file is loaded on the first call and
        // the result kept, so later changes to the key file or passphrase have no effect.
        if (keyPair == null && keyFile != null) {
            try {
                // A null passphrase is passed as an empty string.
                keyPair = new KeyPairLoader().loadFile(keyFile, keyPassphrase == null ? "" : keyPassphrase);
            } catch (IOException e) {
                // Wrapped as unchecked because getKeyExchange, as declared in Connection, throws
                // no checked exception.
                throw new UncheckedIOException(e);
            }
        }
        return keyPair;
    }

    /**
     * @return milliseconds to wait for the connection and for each reply (0: no limit)
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * @return how many more times a failed connection is tried
     */
    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public KnownHosts getKnownHosts() {
        return knownHosts;
    }

    public HostKeyStore getHostKeyStore() {
        return hostKeyStore;
    }

    /**
     * @return what decides whether the server's host key is the one expected: the host key store
     */
    public HostKeyVerifier getHostKeyVerifier() {
        // Returns the same object as getHostKeyStore().
        return hostKeyStore;
    }

    /**
     * @return the address, port and time-out to open the connection with
     */
    public ConnectionParameters getConnectionParameters() {
        ConnectionParameters params = new ConnectionParameters(host, port);
        // Only the time-out is passed on; retries, user and keys are not part of these parameters.
        params.setConnectionTimeout(timeout);
        return params;
    }
}
