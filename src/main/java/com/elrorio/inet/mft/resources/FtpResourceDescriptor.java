/*
 * A mutable description of one FTP connection, filled either through the full constructor or
 * through the no-argument constructor and its setters. The copy constructor and copy() duplicate
 * every field. Each field is a primitive, a String or a Long, so a copy shares no mutable state
 * with its source. ALL_TYPES is read once from FtpResourceFactory.getConnectionTypes when the
 * class loads.
 */
package com.elrorio.inet.mft.resources;

/**
 * An FTP server that virtual folders and triggers reach files on: its connection type (plain,
 * explicit or implicit SSL), the account, passive mode, timeouts, the key of the SSL client and
 * the folder that the client's log goes to.
 */
public class FtpResourceDescriptor implements RemoteResourceDescriptor {

    /** The connection types, as the factory that connects tells them apart. */
    public static final String[] ALL_TYPES = FtpResourceFactory.getConnectionTypes();

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    /**
     * Null means no limit on how long a pooled connection may live; FileTransferResource.isExpired
     * compares it with a connection's age in milliseconds.
     */
    private Long timeToLive;

    /**
     * Takes every field, in the order the fields are declared, and checks none of them, so any
     * object argument may be null.
     */
    public FtpResourceDescriptor(String name, String host, int port, String connectionType, String username, String password, boolean passive, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.connectionType = connectionType;
        this.username = username;
        this.password = password;
        this.passive = passive;
        this.usingCredentials = usingCredentials;
        this.timeout = timeout;
        this.key = key;
        this.logDirectory = logDirectory;
        this.timeToLive = timeToLive;
    }

    /**
     * Copies the fields one by one through the full constructor; a null argument throws
     * NullPointerException.
     */
    public FtpResourceDescriptor(FtpResourceDescriptor that) {
        this(that.name, that.host, that.port, that.connectionType, that.username, that.password, that.passive, that.usingCredentials, that.timeout, that.key, that.logDirectory, that.timeToLive);
    }

    /**
     * Leaves each field at its Java default: null strings, port 0, timeout 0, both flags false and
     * timeToLive null. The setters are expected to fill them.
     */
    public FtpResourceDescriptor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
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

    public boolean getPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Returns a new, independent descriptor, so changing the copy leaves this one as it is.
     */
    public RemoteResourceDescriptor copy() {
        return new FtpResourceDescriptor(this);
    }

    @Override
    public String toString() {
        // Returns the name alone, so two descriptors with the same name print alike, and an
        // unnamed descriptor gives null.
        return name;
    }
}
