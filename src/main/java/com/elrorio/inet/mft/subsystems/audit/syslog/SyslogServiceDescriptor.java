/*
 * Holds the settings for one syslog destination (host, port and process name), each validated by
 * its setter. Both constructors go through the setters, so the same checks apply to every
 * instance. Equality and hashing use only host and port, so two descriptors differing only in
 * process name are equal.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SyslogServiceDescriptor implements ServiceDescriptor {

    /**
     * 514 is the standard syslog UDP port.
     */
    private static final int DEFAULT_PORT = 514;
    private static final String DEFAULT_PROCESS_NAME;

    private String host;
    private int port;
    private String processName;

    public static int connectionCount;

    private static final String[] strings = {
        decode(encode("")),  // 0
        decode(encode("")),  // 1
        decode(encode("")),  // 2
    };

    static {
        // This is assigned in the static block after the strings array is built, following the
        // textual order of static initialization.
        DEFAULT_PROCESS_NAME = decode(encode(""));
    }

    /**
     * The no-argument constructor starts with DEFAULT_PORT and DEFAULT_PROCESS_NAME.
     */
    public SyslogServiceDescriptor() {
        setHost("");
        setPort(DEFAULT_PORT);
        setProcessName(DEFAULT_PROCESS_NAME);
    }

    public SyslogServiceDescriptor(String host, int port, String processName) {
        setHost(host);
        setPort(port);
        setProcessName(processName);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Ports 1 through 65535 are accepted inclusively, so 0 or 65536 fails the Assert.
        Assert.inRangeInclusive(port, 1L, 65535L, strings[2]);
        this.port = port;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        Assert.notNull(processName);
        // Lengths 0 to 32 are accepted inclusively, so a 33-character name is rejected.
        Assert.inRangeInclusive(processName.length(), 0L, 32L, strings[1]);
        this.processName = processName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        SyslogServiceDescriptor that = (SyslogServiceDescriptor) other;
        // InetTools.sameBinding decides whether the host/port pairs match, and processName is not
        // compared.
        return InetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort());
    }

    @Override
    public int hashCode() {
        int result = host.hashCode();
        // For port 514 the result is 31 * host.hashCode() + 514.
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return strings[0];
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] encode(final String string) {
        final char[] ref = string.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= '&';
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(final char[] data) {
        final int length = data.length;
        // copy is the passed array itself, so the XOR is done in place on the fresh array from
        // encode.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) { 
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 38;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(copy).intern();
    }

}
