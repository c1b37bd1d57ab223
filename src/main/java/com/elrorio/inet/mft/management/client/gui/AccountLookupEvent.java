/*
 * Carries an account name to the handlers bound on its context and collects the accounts that one
 * of them supplies. dispatch runs the handlers, and each one receives the event through
 * ResultEventHandler.handleResult. A handler that calls setAccounts stores its result and marks
 * the event handled, and the caller then reads that result with getAccounts.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountLookupEvent extends Event {
    private final String name;
    private Account[] accounts;

    public AccountLookupEvent(EventContext context, String name_) {
        super(context);
        Assert.notNull(name_);
        name = name_;
    }

    public String getName() {
        return name;
    }

    public Account[] getAccounts() {
        // Never returns null: if no handler has answered yet, the caller gets an empty array.
        return accounts != null ? accounts : new Account[0];
    }

    public void setAccounts(Account[] accounts_) {
        Assert.notNull(accounts_);
        accounts = accounts_;
        setHandled();
    }

    public AccountLookupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event must be a ResultEventHandler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResultEventHandler) eventHandler).handleResult(this);
    }
}
