/*
 * Limits how many connections a single client IP may hold at once. Connect and disconnect events
 * keep a live count for each normalized IP. checkAccess compares that count with the limit when a
 * login is checked and denies the login if it is above. Every read or write of the map happens
 * inside a block synchronized on the instance. IP normalization through InetTools runs before the
 * lock is taken.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionLimitExceededException;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.LoginFailureHandler;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PerIpConnectionLimiter
        extends AbstractDomainService
        implements LoginFailureHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * Built once at class load. Index 1 is the assertion message and index 0 is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final int maxConnectionsPerIp;

    /**
     * Maps a normalized IP string to a Counter. An IP is present only while it has at least one
     * live connection.
     */
    private final Map countersByIp;

    public PerIpConnectionLimiter(Domain domain, int maxConnectionsPerIp) {
        super(domain);

        Assert.greaterOrEqual(maxConnectionsPerIp, 0L, strings[1]);
        this.maxConnectionsPerIp = maxConnectionsPerIp;

        countersByIp = new HashMap();

        logger.log(Level.INFO, strings[0] + eventContext);
        bindEvents();
    }

    public int getMaxConnectionsPerIp() {
        return maxConnectionsPerIp;
    }

    public void checkAccess(LoginFailureEvent loginEvent) {
        // A login that is already denied is not checked again, and its first denial reason stays.
        if (!loginEvent.isAllowed()) {
            return;
        }

        String ip = InetTools.getIP(loginEvent.getClientIP());

        synchronized (this) {
            Counter c = getCounter(ip);
            // An IP with no counter passes. The limit must be strictly exceeded: with a limit of
            // 2, a count of 2 passes and a count of 3 is denied with
            // ConnectionLimitExceededException.
            if (c != null && c.getValue() > maxConnectionsPerIp) {
                loginEvent.setDenied(new ConnectionLimitExceededException());
            }
        }
    }

    public void handle(UserConnectEvent e) {
        String clientIP = InetTools.getIP(e.getClientIP());
        synchronized (this) {
            Counter c = getCounter(clientIP);
            // The first connection from an IP creates its counter, and the line below raises it to
            // 1.
            if (c == null) {
                c = new Counter(0L, Integer.MAX_VALUE, false);
                countersByIp.put(clientIP, c);
            }
            c.increment();
        }
    }

    public void handle(UserDisconnectEvent e) {
        String clientIP = InetTools.getIP(e.getClientIP());
        synchronized (this) {
            Counter counter = getCounter(clientIP);
            // A disconnect from an IP with no counter is ignored.
            if (counter != null) {
                counter.decrement();
                // The entry is removed when its count drops to 0, so the map does not keep idle
                // IPs.
                if (counter.getValue() == 0) {
                    countersByIp.remove(clientIP);
                }
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.bind(LoginFailureEvent.class, this);
        eventContext.bind(UserConnectEvent.class, this);
        eventContext.bind(UserDisconnectEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(LoginFailureEvent.class, this);
        eventContext.unbind(UserConnectEvent.class, this);
        eventContext.unbind(UserDisconnectEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Callers hold the instance lock. Returns null when the IP has no live connections.
     */
    private Counter getCounter(String ip) {
        return (Counter) countersByIp.get(ip);
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is altered with the key for index 4.
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key rotates through five values by index mod 5.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned.
        return new String(chars).intern();
    }
}
