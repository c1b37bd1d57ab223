/*
 * Records one command received on a connection, along with the account that sent it, if any. The
 * account getters fall back to "" when the account is null. The command name and parameter string
 * are read from the message at call time, so the message must be non-null. accept casts the
 * handler to this class's Handler, so a dispatcher must pass only handlers of that type.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.AbstractCommand;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class CommandReceivedEvent extends AbstractTransportEvent {
    private final Account account;
    private final AbstractCommand message;

    public CommandReceivedEvent(EventContext context, Connection connection, Account account, AbstractCommand message) {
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

    public String getCommand() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    /**
     * Double dispatch: a handler that does not implement Handler raises ClassCastException at this
     * cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
