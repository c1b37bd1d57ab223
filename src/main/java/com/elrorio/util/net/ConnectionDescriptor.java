/*
 * Holds a local and a remote TransportAddress plus a timeout for one connection. The argument
 * constructors route every value through the setters, which check each one with Assert. Identity
 * is the remote address alone: equals and hashCode ignore the local address and the timeout.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

public class ConnectionDescriptor {
    private TransportAddress localAddress;
    private TransportAddress remoteAddress;
    private long timeout;

    public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        setLocalAddress(localAddress);
        setRemoteAddress(remoteAddress);
        setTimeout(timeout);
    }

    /**
     * Callers give only the remote end. The local side is filled with an address built from
     * texts[0] and port 0.
     */
    public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
        setLocalAddress(new TransportAddress(texts[0], 0));
        setRemoteAddress(remoteAddress);
        setTimeout(timeout);
    }

    /**
     * Leaves both addresses null and the timeout at 0 without any checks. remoteAddress must be
     * set before equals or hashCode, because both dereference it.
     */
    public ConnectionDescriptor() {
    }

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Checks the timeout with Assert.greaterOrEqual against 0L, so zero is allowed. texts[1]
        // is the message handed to that check.
        Assert.greaterOrEqual(timeout, 0L, texts[1]);
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionDescriptor that = (ConnectionDescriptor) o;

        // Two descriptors with the same remote address are equal even if their local addresses or
        // timeouts differ, for example timeouts 1000 and 5000. hashCode uses the same single field
        // so it stays consistent with equals.
        return remoteAddress.equals(that.remoteAddress);
    }

    @Override
    public int hashCode() {
        return remoteAddress.hashCode();
    }

    @Override
    public String toString() {
        return texts[4] + localAddress + texts[2] +
                remoteAddress + texts[3] +
                timeout + "";
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = new String[] {
        unscramble(toKeyChars("")), unscramble(toKeyChars("")),
        unscramble(toKeyChars("")), unscramble(toKeyChars("")),
        unscramble(toKeyChars(""))
    };
}
