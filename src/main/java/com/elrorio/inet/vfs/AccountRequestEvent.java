package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Describes an account request.
 * Handlers allow the request by marking the event as handled; otherwise dispatching fails.
 * @see Account
 */
public class AccountRequestEvent extends Event {

    private final Account account;

    public AccountRequestEvent(EventContext ctx, Account account) {
        super(ctx);
        Assert.notNull(account);
        this.account = account;
    }

    /**
     * Provides the account being requested
     * @return account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Marks the event as handled, allowing the request to proceed
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Dispatches this event
     * @return this
     * @throws HandleException if event is not handled
     */
    public AccountRequestEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        AccountRequestHandler requestHandler = ((AccountRequestHandler) handler);
        requestHandler.onAccountRequest(this);
    }

}
