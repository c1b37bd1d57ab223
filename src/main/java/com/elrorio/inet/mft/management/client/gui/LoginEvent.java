/*
 * Carries login details to LoginHandler instances and reports a failure back to the caller.
 * dispatch runs the bound handlers, and a handler that calls failWith stores a GuiException and
 * marks the event handled. After iteration, dispatch throws that stored exception, so a caller
 * sees a failed login as an exception rather than a return value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LoginEvent
        extends Event {

    private final String username;
    private final Account account;
    /**
     * The password array is stored as given, not copied, so changes made by the caller are visible
     * to handlers.
     */
    private final char[] password;
    private final boolean flagged;
    private GuiException error;
    
    public LoginEvent(EventContext eventContext, String username, Account account, char[] password, boolean flagged) {
        super(eventContext);
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
        this.flagged = flagged;
        if (DescriptorQuery.flowState != 0) {
            Event.counter++;
        }
    }

    public String getUsername() {
        return username;
    }

    public Account getAccount() {
        return account;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Null is rejected; the error is recorded before the event is marked handled, so dispatch
     * finds it after iteration.
     */
    public void failWith(GuiException loginException) {
        Assert.notNull(loginException);
        this.error = loginException;
        this.setHandled();
    }

    public void dispatch() throws GuiException {
        this.iterateHandlers();
        if (this.error != null) {
            throw this.error;
        }
    }

    /**
     * Every handler bound for this event must implement LoginHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((LoginHandler) eventHandler).onLogin(this);
    }
}
