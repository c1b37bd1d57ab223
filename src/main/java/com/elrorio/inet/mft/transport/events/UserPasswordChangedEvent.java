/*
 * Records a password change for an account within a domain, carrying the new password string.
 * Unlike the transport events, it is built from a Domain rather than an EventContext and holds no
 * connection. The account and password are each passed to Assert.notNull before being stored.
 * accept casts the handler to UserPasswordChangedEvent.Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class UserPasswordChangedEvent extends AbstractDomainEvent {
    private final Account account;
    private final String password;

    public UserPasswordChangedEvent(Domain domain, Account account, String password) {
        super(domain);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(password);
        this.password = password;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    /**
     * Returns the password string exactly as it was passed to the constructor.
     */
    public String getPassword() {
        return password;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserPasswordChangedEvent event);
    }

}
