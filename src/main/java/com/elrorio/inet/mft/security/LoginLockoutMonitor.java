/*
 * Disables accounts after repeated failed logins and, when lockoutDuration is positive, re-enables
 * them later. Each failed UserLoginEvent feeds a per-username LoginAttemptCounter, and a
 * successful one discards that counter. Once a counter reports exceeded, the account is fetched
 * with AccountLookupEvent, marked disabled, saved with AccountUpdateEvent, queued as a
 * PendingAccountUnlock and announced with AccountDisabledEvent. Each CurrentTimeEvent rescans the
 * counters and re-enables queued accounts whose unlock has expired. Both handlers work under the
 * instance lock, which guards the counter map and the pending set.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent.Handler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * LoginLockoutMonitor is the abuse detection and prevention component that
 * handles login attempts and locks disables accounts if abusive behavior is
 * detected. It is also responsible for restoring account availability after
 * a pre-defined time.
 */

public final class LoginLockoutMonitor extends AbstractDomainService implements UserLoginEvent.Handler, CurrentTimeHandler {

    private static final String messages[] = new String[] {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    private final int maxAttempts;
    private final long lockoutWindow;
    private final long lockoutDuration;
    /**
     * Maps username to LoginAttemptCounter; an entry is removed on a successful login, when its
     * account is disabled, or when it expires without being exceeded.
     */
    private final Map attemptsByUser;
    /**
     * Holds PendingAccountUnlock entries for accounts this monitor disabled; it is filled only
     * when lockoutDuration is positive and drained as unlocks expire.
     */
    private final Set pendingReenables;

    public LoginLockoutMonitor(Domain domain, int maxAttempts, long lockoutWindow, long lockoutDuration) {
        super(domain);
        // Zero passes all three checks; a lockoutDuration of zero turns off automatic re-enabling,
        // so disabled accounts stay disabled.
        Assert.greaterOrEqual(maxAttempts, 0L, messages[4]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(lockoutWindow, 0L, messages[3]);
        this.lockoutWindow = lockoutWindow;
        Assert.greaterOrEqual(lockoutDuration, 0L, messages[5]);
        this.lockoutDuration = lockoutDuration;
        attemptsByUser = new HashMap();
        pendingReenables = new HashSet();
        logger.log(Level.INFO, messages[2] + context);
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getLockoutWindow() {
        return lockoutWindow;
    }

    public long getLockoutDuration() {
        return lockoutDuration;
    }

    /**
     * On a failure the counter is created on first use with this monitor's limits, and the account
     * is disabled as soon as the counter is exceeded; because disableAccount drops the counter,
     * the next failure for that name starts a new one.
     */
    public void handle(UserLoginEvent userLoginEvent) {
        String username = userLoginEvent.getUsername();
        synchronized (this) {
            if (userLoginEvent.isSuccess()) {
                attemptsByUser.remove(username);
            } else {
                LoginAttemptCounter loginAttemptCounter = (LoginAttemptCounter) attemptsByUser.get(username);
                if (loginAttemptCounter == null) {
                    loginAttemptCounter = new LoginAttemptCounter(maxAttempts, lockoutWindow);
                    attemptsByUser.put(username, loginAttemptCounter);
                }
                loginAttemptCounter.addAttempt();
                if (loginAttemptCounter.isExceeded()) {
                    disableAccount(username);
                }
            }
        }
    }

    /**
     * Runs both scans under the same lock as handle, so a login cannot change the counters during
     * a scan.
     */
    public void onCurrentTime(CurrentTimeEvent currentTimeEvent) {
        synchronized (this) {
            checkLockouts();
            enableExpiredAccounts();
        }
    }

    private void enableExpiredAccounts() {
        if (lockoutDuration == 0) {
            // automatic account re-enabling is not supported.
            return;
        }

        // An entry leaves the set only after reenableAccount returns; if it throws, a warning is
        // logged and the same entry is tried again on the next time event.
        for (Iterator i = pendingReenables.iterator(); i.hasNext(); ) {
            PendingAccountUnlock pendingReenable = (PendingAccountUnlock) i.next();
            if (!pendingReenable.isExpired()) {
                continue;
            }

            try {
                pendingReenable.reenableAccount(context);
                i.remove();
            } catch (Exception e) {
                logger.log(Level.WARNING, messages[0], e);
            }
        }
    }

    /**
     * @see AbstractDomainService#bindEvents()
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(UserLoginEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
    }

    /**
     * @see AbstractDomainService#unbindEvents()
     */
    @Override
    protected synchronized void unbindEvents() {
        context.unbind(UserLoginEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Removing through the iterator keeps the map from holding counters that expired without being
     * exceeded; exceeded ones are handed to disableAccount instead.
     */
    private void checkLockouts() {
        for (Iterator i = attemptsByUser.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry userAttemptsEntry = (Map.Entry) i.next();
            LoginAttemptCounter loginAttemptCounter = (LoginAttemptCounter) userAttemptsEntry.getValue();
            if (loginAttemptCounter.isExceeded()) {
                disableAccount((String) userAttemptsEntry.getKey());
            } else if (loginAttemptCounter.isExpired()) {
                i.remove();
            }
        }
    }

    private void disableAccount(String username) {
        // The counter is dropped before the lookup, so even an unknown or already disabled account
        // starts counting afresh. Scheduling and the AccountDisabledEvent happen only after the
        // update dispatch returns; if it throws, neither happens and only a warning is logged.
        attemptsByUser.remove(username);
        Account account = new AccountLookupEvent(context, username).dispatch().getAccount();
        if (account != null && account.isEnabled()) {
            account.setEnabled(false);
            try {
                new AccountUpdateEvent(context, account).dispatch();
                scheduleReenable(account);
                new AccountDisabledEvent(context, account).fire();
            } catch (Exception e) {
                logger.log(Level.WARNING, messages[1] + context);
            }
        }
    }

    private void scheduleReenable(Account account) {
        if (lockoutDuration > 0) {
            pendingReenables.add(new PendingAccountUnlock(account.getLogin(), lockoutDuration));
        }
    }

    // First step of decoding an encoded string constant.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string has its character XORed here; any other length passes
        // through unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x62;
        }
        return cs;
    }

    // XORs the characters with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key is chosen by i % 5, so for example index 7 gives 7 % 5 = 2 and key 92.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 98;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
