/*
 * Asks the bound create handlers for the account with a login. It supplies the name, filter and
 * account source that a handler passes to the source's loadAccount when no account is stored yet.
 * The handler reports the account with setAccount, which also marks the event handled. Dispatch
 * checks that mark after the handlers run, so a handler that fails before setAccount leaves the
 * event unhandled.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AccountSource;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class GetOrCreateAccountEvent extends Event {

    private final String login;
    private final String name;
    private final StringFilter filter;
    /**
     * Source the handler asks to build a missing account; never null.
     */
    private final AccountSource factory;
    /**
     * Null until a handler supplies the found or created account.
     */
    private Account account;

    public GetOrCreateAccountEvent(EventContext context,
                                   String login, String name, StringFilter filter,
                                   AccountSource factory) {

        super(context);

        // All four inputs are required, so handlers may use them without null checks.
        Assert.notNull(login);
        this.login = login;

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(filter);
        this.filter = filter;

        Assert.notNull(factory);
        this.factory = factory;
    }

    public String getLogin() {

        return login;
    }

    public String getName() {

        return name;
    }

    public StringFilter getFilter() {

        return filter;
    }

    public AccountSource getFactory() {

        return factory;
    }

    public Account getAccount() {

        return account;
    }

    public void setAccount(Account account) {

        Assert.notNull(account);

        this.account = account;
        setHandled();
    }

    public GetOrCreateAccountEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountCreateHandler) handler).getOrCreateAccount(this);
    }
}
