package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Describes an account event.
 * Handlers supply the account by calling <code>setAccount</code>, which marks the event as handled.
 * @see Account
 */
public class AccountEvent2 extends Event {

    private Account account;

    public AccountEvent2(EventContext ctx) {
        super(ctx);
    }

    /**
     * Provides the account being requested
     * @return account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Sets the account, marking the event as handled
     * @param account account
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /**
     * Dispatches this event
     * @return this
     * @throws HandleException if event is not handled
     */
    public AccountEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        RenameHandler renameHandler = ((RenameHandler) handler);
        renameHandler.handle(this);
    }

}
