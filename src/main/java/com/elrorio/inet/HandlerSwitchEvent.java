package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a user's sign-in on a session ended, and whether it succeeded.
 */
public class HandlerSwitchEvent extends InetEvent
{
    /**
     * Handler of {@link HandlerSwitchEvent} events.
     */
    public interface Handler extends EventHandler
    {
        void handle(HandlerSwitchEvent event);
    }

    private final String user;
    private final boolean success;

    public HandlerSwitchEvent(Session session, String user, boolean success)
    {
        super(session);
        Assert.notNull(user);
        this.user = user;
        this.success = success;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isSuccess()
    {
        return success;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }
}
