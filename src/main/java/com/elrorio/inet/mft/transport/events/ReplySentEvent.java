/*
 * Records one reply sent on a connection, along with the account of that session, if any. The
 * account getters fall back to "" when the account is null. The reply name and parameter string
 * are read from the message at call time, so the message must be non-null. accept casts the
 * handler to this class's Handler, so only handlers of that type may be passed.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ReplySentEvent extends AbstractTransportEvent {
    private final Account account;
    private final AbstractCommand message;

    public ReplySentEvent(EventContext context, Connection connection, Account account, AbstractCommand message) {
        super(context, connection);

        this.account = account;
        this.message = message;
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
     * The reply is modelled as an AbstractCommand, so its name serves as the reply text here.
     */
    public String getReply() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReplySentEvent event);
    }
}
