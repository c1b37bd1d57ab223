package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Tells how a user's sign-in on a session ended.
 */
public class LoginResultEvent extends InetEvent
{
    /**
     * Handler of {@link LoginResultEvent} events.
     */
    public interface Handler extends EventHandler
    {
        void onLoginResult(LoginResultEvent event);
    }

    private final String user;
    private final boolean success;

    public LoginResultEvent(Session session, String user, boolean success)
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

    /**
     * Tells the handlers.
     */
    public void report()
    {
        fire();
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onLoginResult(this);
    }
}
