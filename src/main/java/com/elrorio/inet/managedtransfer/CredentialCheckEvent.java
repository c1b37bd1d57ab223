/*
 * Asks handlers to check a password, optionally for a given account. A handler reports failure
 * with setError, and dispatchOrFail rethrows that error once iterateHandlers returns.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class CredentialCheckEvent extends Event {

    private final Account account;
    private final char [] password;
    /**
     * True only when built through the account constructor; the other constructor leaves account
     * null.
     */
    private boolean hasAccount;
    private CodedException error;

    public CredentialCheckEvent(EventContext context, char [] password) {
        super(context);
        Assert.notNull(password);
        this.password = password;
        this.account = null;
        this.hasAccount = false;
    }

    public CredentialCheckEvent(EventContext context, Account account, char [] password) {
        super(context);
        Assert.notNull(account);
        this.account = account;
        this.hasAccount = true;
        Assert.notNull(password);
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    public boolean hasAccount() {
        return hasAccount;
    }

    /**
     * Returns the same array the constructor received, not a copy.
     */
    public char [] getPassword() {
        return password;
    }

    /**
     * Also marks the event handled; a later call replaces an earlier error.
     */
    public void setError(CodedException exception) {
        Assert.notNull(exception);
        this.error = exception;
        setHandled();
    }

    public void dispatchOrFail() throws CodedException {
        iterateHandlers();
        if(error != null) {
            throw error;
        }
    }

    protected void accept(EventHandler handler) {
        ((TransferEventHandler)handler).handleEvent(this);
    }
}
