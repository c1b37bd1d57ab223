/*
 * Records a login attempt for a session and account, with its outcome. The connection behind the
 * transport getters is taken from the session, so the session must be non-null. The constructor
 * reads the shared transportEventToggle and, when Event.counter is non-zero, sets the toggle to
 * the opposite of the value read; with the counter at 0 the toggle is left alone.
 * ServiceStartEvent increments the counter only while the toggle is true, so the order in which
 * these two event types are built changes that shared state.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class UserLoginEvent extends AbstractTransportEvent {
    private final Session session;
    private final Account account;
    private final boolean success;

    public UserLoginEvent(EventContext context, Session session, Account account, boolean success) {
        // session.getConnection is called before any field is set, so a null session fails here.
        super(context, session.getConnection());
        boolean toggle = AbstractTransportEvent.transportEventToggle;
        this.session = session;
        this.account = account;
        this.success = success;
        // flip the transport toggle once the shared event counter is non-zero
        if (Event.counter != 0) {
            AbstractTransportEvent.transportEventToggle = !toggle;
        }
    }

    /**
     * Returns the session object itself, which handlers may use beyond the connection fields.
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

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }
}
