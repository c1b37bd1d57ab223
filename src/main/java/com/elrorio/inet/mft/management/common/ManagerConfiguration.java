/*
 * Holds the settings for reaching a manager: host, port, password, connection timeout and a debug
 * flag. The setters validate their input, but every constructor assigns fields directly, so values
 * passed at construction skip those checks. isSameBinding compares only host and port, and
 * FailoverServiceConfiguration relies on it for equality.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {

    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration() {
        // Default instance: a constant host, port 10880, empty password, timeout 0 and debug off.
        this(errorMessages[0], 10880, "", 0L, false);
    }

    public ManagerConfiguration(ManagerConfiguration other) {
        // Copies all five fields from other; a null other throws NullPointerException.
        this(other.host, other.port, other.password, other.connectionTimeout, other.debug);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // Host must be non-null; the assertion fails before the field changes.
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive; 0 and 65536 are rejected.
        Assert.inRangeInclusive(port, 1L, 65535L, errorMessages[1]);
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero is allowed; only negative timeouts are rejected.
        Assert.greaterOrEqual(connectionTimeout, 0L, errorMessages[2]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration other) {
        // Host and port alone decide the result; password, timeout and debug are ignored.
        return InetTools.sameBinding(host, port, other.host, other.port);
    }

    private String host;
    private int port;
    private String password;
    private long connectionTimeout;
    private boolean debug;

    /**
     * Decoded once when the class loads, before any constructor can read errorMessages[0].
     */
    private static final String[] errorMessages = new String[] {decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))};

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
