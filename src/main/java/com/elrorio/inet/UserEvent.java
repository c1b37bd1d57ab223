package com.elrorio.inet;

import com.elrorio.inet.protocol.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The user name a client gives to log in with.
 */
public final class UserEvent extends Command {

    private final String value;

    /**
     * The value must not be null. It is also the text that getParametersString returns.
     */
    public UserEvent(Session session, String value) {
        super(session);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return value;
    }

    /**
     * Only a UserHandler may receive this event. Any other handler fails with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((UserHandler) handler).onUser(this);
    }
}
