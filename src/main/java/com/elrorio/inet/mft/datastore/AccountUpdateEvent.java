/*
 * Hands an account to the bound handlers to be stored, and the handler marks success with
 * setHandled. Dispatch checks that mark after the handlers run, so a handler that fails without
 * marking leaves the event unhandled at that check.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountUpdateEvent extends Event {

    private final Account account;

    public AccountUpdateEvent(EventContext context, Account account) {

        super(context);

        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {

        return account;
    }

    /**
     * Public here so the storing handler can mark success only after its save completes.
     */
    @Override
    public void setHandled() {

        super.setHandled();
    }

    public AccountUpdateEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountUpdateHandler) handler).updateAccount(this);
    }
}
