/*
 * Serves as a base for events tied to an account and a target file, plus an enabled flag fixed at
 * construction. Subclasses add their own data and decide how each handler receives them. Here,
 * dispatch only runs the handlers and performs no denial check.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Account event
 */
public abstract class AccountEvent extends Event {

    private final Account account;

    private final VirtualFile target;

    private final boolean enabled;

    /**
     * A global switch read by every AccountEvent constructor. When set, each new event adds one to
     * the shared Event.counter.
     */
    public static boolean countingEnabled;

    protected AccountEvent(EventContext eventContext,
            Account account, VirtualFile target, boolean enabled) {
        super(eventContext);

        Assert.notNull(account);

        this.account = account;

        Assert.notNull(target);

        this.target = target;

        this.enabled = enabled;

        // The counter is raised after both null checks pass, so only fully built events are
        // counted.
        if (countingEnabled) {
            Event.counter += 1;
        }
    }

    /**
     * @return the target virtual file.
     */
    public VirtualFile getTarget() {
        return target;
    }

    /**
     * @return the account source.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * @return the name of the account.
     */
    public String getUsername() {
        return account.getUsername();
    }

    /**
     * @return the enabled flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike the file access request events, this returns nothing and throws no
     * PermissionException.
     */
    public void dispatch() {
        iterateHandlers();
    }
}
