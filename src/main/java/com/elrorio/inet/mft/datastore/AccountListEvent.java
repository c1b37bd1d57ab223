/*
 * Collects every account from the bound handlers. A handler passes an array to setAccounts, which
 * marks the event handled, and dispatch checks that mark before returning the event so callers can
 * read getAccounts.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountListEvent extends Event {

    /**
     * Null until a handler supplies an array; setAccounts never stores null.
     */
    private Account[] accounts;

    public AccountListEvent(EventContext context) {

        super(context);
    }

    public Account[] getAccounts() {

        return accounts;
    }

    public void setAccounts(Account[] accounts) {

        Assert.notNull(accounts);

        this.accounts = accounts;
        setHandled();
    }

    public AccountListEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountListHandler) handler).listAccounts(this);
    }
}
