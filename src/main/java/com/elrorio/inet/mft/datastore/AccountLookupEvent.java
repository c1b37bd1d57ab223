/*
 * Looks up one account by login through the bound handlers. A handler that finds the account
 * passes it to setAccount, which also marks the event handled.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountLookupEvent extends Event {

    private final String login;
    /**
     * Stays null when no handler finds the login.
     */
    private Account account;

    public AccountLookupEvent(EventContext context, String login) {

        super(context);

        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {

        return login;
    }

    public Account getAccount() {

        return account;
    }

    public void setAccount(Account account) {

        Assert.notNull(account);

        this.account = account;
        setHandled();
    }

    /**
     * Has no assertHandled step and declares no HandleException, so an unknown login returns the
     * event normally and callers must test getAccount for null.
     */
    public AccountLookupEvent dispatch() {

        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountLookupHandler) handler).lookupAccount(this);
    }

    public static boolean enabled = false;
}
