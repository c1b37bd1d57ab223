/*
 * Records a logout for a session and account. The connection is taken from session.getConnection,
 * so the session must be non-null. A null account is allowed and makes the username getters return
 * "".
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserLogoutEvent extends AbstractTransportEvent {
    private final Session session;
    private final Account account;

    public UserLogoutEvent(EventContext context, Session session, Account account) {
        super(context, session.getConnection());
        this.session = session;
        this.account = account;
    }

    /**
     * Returns the session object itself, not only its connection.
     */
    public Session getSession() {
        return session;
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

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLogoutEvent event);
    }
}
