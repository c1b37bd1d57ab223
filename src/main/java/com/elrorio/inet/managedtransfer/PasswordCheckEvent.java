/*
 * Lets handlers check a password for an account and report failure as a ProcessingException;
 * fireAndCheck runs the handlers, then rethrows the recorded error, if any.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * This event can be fired to check account password
 */
public class PasswordCheckEvent extends Event {

    private final Account account;
    private final String password;
    private ProcessingException error;

    public PasswordCheckEvent(EventContext context, Account account, String password) {
        super(context);
        // The account is stored without a null check, so it may be null.
        this.account = account;
        Assert.notNull(password);
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Builds a new array from the stored string on each call.
     */
    public char [] getPassword() {
        return password.toCharArray();
    }

    /**
     * Marks the event handled; a later call overwrites the earlier error.
     */
    public void setError(ProcessingException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public void fireAndCheck() throws ProcessingException {
        iterateHandlers();
        if(error != null) {
            throw error;
        }
    }

    protected void accept(EventHandler handler) {
        ((RecordEventHandler)handler).handleEvent(this);
    }
}
