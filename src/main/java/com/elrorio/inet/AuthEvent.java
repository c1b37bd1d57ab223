package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A client's request to secure the control connection with the security mechanism it names.
 */
public final class AuthEvent extends Command {

    /**
     * Handler of {@link AuthEvent} commands.
     */
    public interface Handler extends EventHandler {

        /**
         * Handles the command.
         * @param event the command
         */
        void onAuth(AuthEvent event);
    }

    private final String value;

    public AuthEvent(Session session, String value) {
        super(session);
        // The mechanism must not be null; an empty name is accepted.
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Returns the name of the security mechanism.
     * @return the mechanism
     */
    public String getValue() {
        return value;
    }

    public String getName() {
        // The name is the class's simple name, "AuthEvent".
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return value;
    }

    /**
     * Dispatch expects a Handler. Any other handler type fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onAuth(this);
    }
}
