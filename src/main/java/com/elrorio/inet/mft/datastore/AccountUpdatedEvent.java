/*
 * Carries an account that has just been written to the store to every handler bound for it. When
 * the event is dispatched, `accept` casts each handler to `AccountUpdatedHandler` and calls
 * `onAccountUpdated`. The constructor rejects a null account, so `getName` and `getLogin` never
 * see a missing account.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountUpdatedEvent extends AbstractDomainEvent {

    private final Account account;


    public AccountUpdatedEvent(EventContext source, Account account) {
        super(source);
        Assert.notNull(account);
        this.account  = account;
    }


    public Account getAccount() {
        return account;
    }


    public String getName() {
        return account.getUsername();
    }


    public String getLogin() {
        return account.getLogin();
    }


    /**
     * Binding this event class to a handler of any other type makes the cast below throw a
     * `ClassCastException`.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccountUpdatedHandler)handler).onAccountUpdated(this);
    }

}
