/*
 * Asks the bound handlers to delete the account with a given login. A handler calls setHandled,
 * even when no such account exists, and dispatch checks for that mark after the handlers have run.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountDeleteEvent extends Event {

    private final String login;

    public AccountDeleteEvent(EventContext context, String login) {

        super(context);

        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {

        return login;
    }

    /**
     * Widened to public so the data store can mark the deletion done; no value is attached.
     */
    @Override
    public void setHandled() {

        super.setHandled();
    }

    public AccountDeleteEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((AccountDeleteHandler) handler).deleteAccount(this);
    }
}
