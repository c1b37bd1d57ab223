/*
 * Holds a host name and port as one endpoint, checking both through their setters, and turns them
 * into the java.net address types on demand. Equality and hashing use both fields, so two
 * instances match only when host strings and ports are equal.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * A host and port pair identifying a transport endpoint.
 */
public class TransportAddress {
    private String host;
    private int port;
    private static final String rangeMessage = decodeString(toScrambledChars(""));


    /**
     * Both values go through the setters so the constructor applies the same checks as later
     * updates.
     */
    public TransportAddress(String host, int port) {
        setHost(host);
        setPort(port);
    }


    /**
     * getHostName may do a reverse lookup when the socket address was built from a bare IP.
     */
    public TransportAddress(InetSocketAddress inetSocketAddress) {
        this(inetSocketAddress.getHostName(), inetSocketAddress.getPort());
    }


    public TransportAddress() {
    }


    public String getHost() {
        return host;
    }


    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }


    public int getPort() {
        return port;
    }


    public void setPort(int port) {
        // Port 0 is accepted here, so any value from 0 to 65535 inclusive passes.
        Assert.inRangeInclusive(port, 0, 65535, rangeMessage);
        this.port = port;
    }


    public InetAddress asInetAddress() throws UnknownHostException {
        // Resolves the host anew on each call and throws UnknownHostException when no address is
        // found.
        return InetAddress.getByName(host);
    }


    public InetSocketAddress asSocketAddress() {
        // An unresolvable host yields an unresolved InetSocketAddress rather than an exception.
        return new InetSocketAddress(host, port);
    }


    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TransportAddress that = (TransportAddress) o;

        if (port != that.port)
            return false;

        if (!host.equals(that.host))
            return false;

        return true;
    }


    public int hashCode() {
        int result = host.hashCode();
        // For a host hashing to h and port 80 the result is 31 * h + 80.
        result = 31 * result + port;
        return result;
    }


    public String toString() {
        return host + "" + port;
    }

    /**
     * Converts the string to characters; a one-character string
     * has its character XORed with a fixed key.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x12;
        return chars;
    }

    /**
     * XORs each character with a key cycling over five values
     * and returns the interned result.
     */
    private static String decodeString(char[] mess) {
        for (int i = 0, len = mess.length; i < len; i++) {
            mess[i] ^= 
                    switch(i % 5) {
                    case 0: yield 0xB;
                    case 1: yield 0x6;
                    case 2: yield 0x6F;
                    case 3: yield 0x56;
                    default: yield 0x12;
                    };
        }
        return new String(mess).intern();
    }
}
