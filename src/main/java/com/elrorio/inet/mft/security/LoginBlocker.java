/*
 * Blocks client IPs that fail to log in too often, and can lift each block after a set time. Login
 * events update a per-IP LoginAttemptCounter. When a counter reports its limit reached, blockIp
 * dispatches an IPBlockEvent and fires IPBlockedEvent. It also queues a TemporaryIpBlock when the
 * block duration is positive. Periodic CurrentTimeEvents drive expiry of counters and the firing
 * of queued unblocks. Both handlers touch the counter map and the unblock set only while holding
 * the instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class LoginBlocker
        extends AbstractDomainService
        implements UserLoginEvent.Handler, CurrentTimeHandler {

    /**
     * Filled in the static block before the strings array. It is passed as the reason in every
     * IPBlockEvent.
     */
    private static final String blockReason;

    private static final String[] strings;

    static {
        // Built fully in a local array and assigned to the final field at the end. Index 0 is the
        // block-failure warning, 1, 2 and 4 are assertion messages, 3 is the log prefix and 5 is
        // the unblock-failure warning.
        String[] decoded = new String[6];
        blockReason = decode(toChars(""));
        decoded[0] = decode(toChars(""));
        decoded[1] = decode(toChars(""));
        decoded[2] = decode(toChars(""));
        decoded[3] = decode(toChars(""));
        decoded[4] = decode(toChars(""));
        decoded[5] = decode(toChars(""));
        strings = decoded;
    }

    private final int maxAttempts;
    private final long attemptWindow;
    private final long blockDuration;

    /**
     * Maps a normalized IP string to its LoginAttemptCounter. It is guarded by the instance lock.
     */
    private final Map attemptCounters;
    /**
     * Holds TemporaryIpBlock entries waiting for expiry. Entries are added only when blockDuration
     * is positive.
     */
    private final Set pendingUnblocks;

    public LoginBlocker(EventContext context, int maxAttempts, long attemptWindow, long blockDuration) {
        super(context);

        // All three limits must be zero or more, and each is checked before it is stored.
        Assert.greaterOrEqual(maxAttempts, 0L, strings[2]);
        this.maxAttempts = maxAttempts;

        Assert.greaterOrEqual(attemptWindow, 0L, strings[4]);
        this.attemptWindow = attemptWindow;

        Assert.greaterOrEqual(blockDuration, 0L, strings[1]);
        this.blockDuration = blockDuration;

        attemptCounters = new HashMap();
        pendingUnblocks = new HashSet();

        logger.log(Level.INFO, strings[3] + eventContext);
        // Binding comes last, so both collections exist before the first event arrives.
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getAttemptWindow() {
        return attemptWindow;
    }

    public long getBlockDuration() {
        return blockDuration;
    }

    public void handle(UserLoginEvent e) {
        // The IP is normalized outside the lock, since this touches no shared state.
        String ip = InetTools.getIP(e.getClientIP());

        synchronized (this) {
            // A successful login discards the IP's failure history, so counting starts over on the
            // next failure.
            if (e.isSuccess()) {
                attemptCounters.remove(ip);
                if (!IPAccessRule.enabled) {
                    return;
                }
            }

            // A counter is created the first time an IP needs one, using the configured attempt
            // limit and window.
            LoginAttemptCounter counter = (LoginAttemptCounter) attemptCounters.get(ip);
            if (counter == null) {
                counter = new LoginAttemptCounter(maxAttempts, attemptWindow);
                attemptCounters.put(ip, counter);
            }

            counter.registerFailure();

            // Once the counter reports its limit reached, the IP is blocked at once, under the
            // same lock.
            if (counter.isLimitReached()) {
                blockIp(ip);
            }
        }
    }

    public void onCurrentTime(CurrentTimeEvent ignore) {
        synchronized (this) {
            // Counters are handled before unblocks, both under one lock, so a login event cannot
            // change the map in between.
            expireCounters();
            processUnblocks();
        }
    }

    private void expireCounters() {
        for (Iterator iterator = attemptCounters.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            LoginAttemptCounter counter = (LoginAttemptCounter) entry.getValue();
            if (counter.isLimitReached()) {
                blockIp((String) entry.getKey());
                if (!IPAccessRule.enabled) {
                    continue;
                }
            }
            if (counter.isExpired()) {
                iterator.remove();
            }
            if (IPAccessRule.enabled) {
                break;
            }
        }
    }

    private void processUnblocks() {
        // A duration of 0 never queues any block, so the set must be empty and the scan is
        // skipped.
        if (blockDuration == 0) {
            return;
        }

        for (Iterator iterator = pendingUnblocks.iterator(); iterator.hasNext();) {
            TemporaryIpBlock block = (TemporaryIpBlock) iterator.next();
            if (block.isExpired()) {
                // The entry is removed only after fireBlockEvent returns. If it throws, the
                // failure is logged and the block stays queued to be tried again on a later tick.
                try {
                    block.fireBlockEvent(eventContext);
                    iterator.remove();
                }
                catch (Exception ee) {
                    logger.log(Level.WARNING, strings[5], ee);
                }
                if (IPAccessRule.enabled) {
                    break;
                }
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Two event types are bound after the base bindings. unbindEvents removes both before the
        // base unbinding.
        eventContext.bind(UserLoginEvent.class, this);
        eventContext.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(UserLoginEvent.class, this);
        eventContext.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    private void blockIp(String ip) {
        // The counter is dropped before blocking, so the IP starts with a fresh counter if it
        // shows up again.
        attemptCounters.remove(ip);

        try {
            IPBlockEvent blockClient = new IPBlockEvent(eventContext, ip, blockReason);
            blockClient.dispatch();
            // This is reached only after dispatch returns. If dispatch throws HandleException, no
            // unblock is queued and IPBlockedEvent is not fired, only a warning is logged.
            scheduleUnblock(ip);
            (new IPBlockedEvent(eventContext, ip)).fire();
        }
        catch (HandleException e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    private void scheduleUnblock(String ip) {
        // A duration of 0 queues nothing, so this class never lifts that block.
        if (blockDuration > 0) {
            TemporaryIpBlock block = new TemporaryIpBlock(ip, blockDuration);
            pendingUnblocks.add(block);
        }
    }

    // Turns an encoded constant into its character array.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped with the key for index 4.
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index mod 5.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned.
        return new String(chars).intern();
    }
}
