/*
 * Holds the settings for one SFTP remote resource: name, host, port, login, key id, timeout, log
 * directory and time to live. The full constructor sends every value through its setter, so name
 * and host go through Assert.isValidString, port must lie in 1 to 65535, and timeout must not be
 * negative. The copy constructor and copy reuse that path. Equality and hash code use only name,
 * username, password and key, so descriptors that differ only in host, port or timeout are equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor {
    /**
     * Required. A descriptor built with the no-argument constructor has it null, and equals and
     * hashCode then throw NullPointerException.
     */
    private String name;
    private String host;
    private int port;
    /**
     * The setter accepts null, but equals and hashCode dereference this field, so it must be set
     * before either is used.
     */
    private String username;
    private String password;
    private boolean usingCredentials;
    private long timeout;
    /**
     * An identifier rather than key material: SftpResourceFactory resolves it to a key pair
     * through a KeyPairEvent.
     */
    private String key;
    private String logDirectory;
    /**
     * Boxed, so null is allowed here, unlike the primitive timeout.
     */
    private Long timeToLive;
    /**
     * Two decoded messages for Assert: the first is used for a negative timeout and the second for
     * an out-of-range port.
     */
    private static final String[] dt = {decode(decodeChars("")), decode(decodeChars(""))};

    public SftpResourceDescriptor(String name, String host, int port, String username, String password,
                                  boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        this.setName(name);
        this.setHost(host);
        this.setPort(port);
        this.setUsername(username);
        this.setPassword(password);
        this.setUsingCredentials(usingCredentials);
        this.setTimeout(timeout);
        this.setKey(key);
        this.setLogDirectory(logDirectory);
        this.setTimeToLive(timeToLive);
    }

    /**
     * Copies field by field through the full constructor, so the source must itself pass every
     * setter check or the copy fails.
     */
    public SftpResourceDescriptor(SftpResourceDescriptor sftpResourceDescriptor) {
        this(sftpResourceDescriptor.getName(), sftpResourceDescriptor.getHost(), sftpResourceDescriptor.getPort(),
                sftpResourceDescriptor.getUsername(), sftpResourceDescriptor.getPassword(), sftpResourceDescriptor.getUsingCredentials(),
                sftpResourceDescriptor.getTimeout(), sftpResourceDescriptor.getKey(), sftpResourceDescriptor.getLogDirectory(),
                sftpResourceDescriptor.getTimeToLive());
    }

    /**
     * Leaves every field at its default and runs no checks; the setters must fill the fields
     * before the descriptor is used.
     */
    public SftpResourceDescriptor() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Both ends are inclusive: 1 and 65535 pass, while 0 and 65536 fail.
        Assert.inRangeInclusive(port, 1L, 65535L, dt[1]);
        this.port = port;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return this.usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        // Zero is accepted and -1 fails.
        Assert.greaterOrEqual(timeout, 0L, dt[0]);
        this.timeout = timeout;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLogDirectory() {
        return this.logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return this.timeToLive;
    }

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * All fields are strings, primitives or a Long, none of which can be changed in place, so the
     * copy shares no state that could change under it.
     */
    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    /**
     * Shows only the name, so the password and key never appear in this text.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Requires exactly the same class, so an instance of a subclass is never equal to this one.
     * Name and username are compared directly, and password and key are compared with null
     * allowed. For example, hosts a and b with the same four fields compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SftpResourceDescriptor that = (SftpResourceDescriptor) o;
            if (!this.name.equals(that.name)) {
                return false;
            } else if (!this.username.equals(that.username)) {
                return false;
            } else {
                if (this.password != null) {
                    if (!this.password.equals(that.password)) {
                        return false;
                    }
                } else if (that.password != null) {
                    return false;
                }

                if (this.key != null) {
                    if (!this.key.equals(that.key)) {
                        return false;
                    }
                } else if (that.key != null) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Folds the four fields that equals compares, using factor 31; a null password or key adds 0,
     * so equal descriptors get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.username.hashCode();
        result = 31 * result + (this.password != null ? this.password.hashCode() : 0);
        result = 31 * result + (this.key != null ? this.key.hashCode() : 0);
        return result;
    }

    /**
     * A one-character input gets one extra XOR with a fixed value before decode runs; input of any
     * other length is passed through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ';';
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            buffer[i] ^= switch (i % 5) {
                case 0 -> '9';
                case 1 -> 'F';
                case 2 -> '8';
                case 3 -> '[';
                default -> ';';
            };
        }

        return (new String(buffer)).intern();
    }
}
