/*
 * Holds the settings for one WebDAV remote resource: name, host, port, path, domain, login, SSL
 * flag and log directory. The full constructor goes through the setters, so name and host are
 * checked by Assert.isValidString and port must lie in 1 to 65535, while the other setters accept
 * any value, null included. Equality and hash code cover name, path, domain, username and
 * password, but not host, port or the SSL flag.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {
    private String name;
    private String host;
    private int port;
    /**
     * Path, domain and username have no setter check, yet equals and hashCode dereference them, so
     * all three must be non-null before either method is used.
     */
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;
    /**
     * Decoded message passed to Assert when a port falls outside 1 to 65535.
     */
    private static final String portMessage = decode(decodeChars(""));

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username,
                                    String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        this.setName(name);
        this.setHost(host);
        this.setPort(port);
        this.setPath(path);
        this.setDomain(domain);
        this.setUsername(username);
        this.setPassword(password);
        this.setUseSsl(useSsl);
        this.setUsingCredentials(usingCredentials);
        this.setLogDirectory(logDirectory);
    }

    /**
     * Copies through the full constructor, so the source must pass every setter check; all copied
     * values are strings or primitives.
     */
    public WebDavResourceDescriptor(WebDavResourceDescriptor webDavResourceDescriptor) {
        this(webDavResourceDescriptor.getName(), webDavResourceDescriptor.getHost(), webDavResourceDescriptor.getPort(),
                webDavResourceDescriptor.getPath(), webDavResourceDescriptor.getDomain(), webDavResourceDescriptor.getUsername(),
                webDavResourceDescriptor.getPassword(), webDavResourceDescriptor.getUseSsl(), webDavResourceDescriptor.getUsingCredentials(),
                webDavResourceDescriptor.getLogDirectory());
    }

    /**
     * Leaves every field at its default and runs no checks, so equals and hashCode throw until
     * name, path, domain and username are set.
     */
    public WebDavResourceDescriptor() {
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
        // 443 passes; 0 and 70000 fail.
        Assert.inRangeInclusive(port, 1L, 65535L, portMessage);
        this.port = port;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseSsl() {
        return this.useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getUsingCredentials() {
        return this.usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getLogDirectory() {
        return this.logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    /**
     * Always null, since this descriptor has no time-to-live field.
     */
    public Long getTimeToLive() {
        return null;
    }

    /**
     * Returns an independent descriptor built through the copy constructor.
     */
    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    /**
     * Shows only the name, so the password never appears in this text.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Requires exactly the same class. Name, path, domain and username are compared directly and
     * the password with null allowed. For example, two descriptors on ports 80 and 443 with those
     * five fields equal compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;
            if (!this.name.equals(that.name)) {
                return false;
            } else if (!this.path.equals(that.path)) {
                return false;
            } else if (!this.domain.equals(that.domain)) {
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

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Folds the same five fields that equals compares, using factor 31; a null password adds 0, so
     * equal descriptors hash alike.
     */
    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + this.path.hashCode();
        result = 31 * result + this.domain.hashCode();
        result = 31 * result + this.username.hashCode();
        result = 31 * result + (this.password != null ? this.password.hashCode() : 0);
        return result;
    }

    /**
     * A one-character input is XORed once with a fixed value before decode applies its key; other
     * lengths pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0011';
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            buffer[i] ^= switch (i % 5) {
                case 0 -> 26;
                case 1 -> 46;
                case 2 -> 47;
                case 3 -> 16;
                default -> 17;
            };
        }

        return (new String(buffer)).intern();
    }
}
