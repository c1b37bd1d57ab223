/*
 * Caps the number of users connected to a domain at the same time. It keeps one shared count that
 * connect events raise and disconnect events lower. checkAccess compares that count with the limit
 * when a login is checked. All three handlers and both getters synchronize on the instance, so the
 * count changes atomically. The constructor binds all three event types to the domain's event
 * context once the limit is stored.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionLimitExceededException;
import com.elrorio.inet.LoginFailureEvent;
import com.elrorio.inet.LoginFailureHandler;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimiter
        extends AbstractDomainService
        implements LoginFailureHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * Built once at class load. Index 0 is the assertion message for a negative limit and index 1
     * is the log prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    private final int maxConnections;

    /**
     * This is the only mutable state. It is read and written only inside synchronized methods.
     */
    private int activeConnections;

    public ConnectionLimiter(Domain domain, int maxConnections) {
        super(domain);
        Assert.greaterOrEqual(maxConnections, 0L, strings[0]);
        this.maxConnections = maxConnections;

        logger.log(Level.INFO, strings[1] + eventContext);
        bindEvents();
    }

    public synchronized int getMaxConnections() {
        return maxConnections;
    }

    public synchronized void checkAccess(LoginFailureEvent event) {
        // The count must be strictly above the limit to deny. With a limit of 2, a count of 2
        // passes and a count of 3 denies. Events that are already denied are left alone, so an
        // earlier denial reason is not replaced.
        if (event.isAllowed() && activeConnections > maxConnections) {
            event.setDenied(new ConnectionLimitExceededException());
        }
    }

    public synchronized void handle(UserConnectEvent e) {
        // Each UserConnectEvent adds one, whatever the outcome of the later login check.
        activeConnections++;
    }

    public synchronized void handle(UserDisconnectEvent e) {
        // Each UserDisconnectEvent subtracts one. The count is not clamped here.
        activeConnections--;
    }

    /**
     * All three bindings are made under the instance lock after the base bindings. unbindEvents
     * removes them before the base unbinding.
     */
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

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is altered by XOR with the key used for index 4.
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by character index mod 5, so it repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned, so repeated equal texts share one instance.
        return new String(chars).intern();
    }
}
