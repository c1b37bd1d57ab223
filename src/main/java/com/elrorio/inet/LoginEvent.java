package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Iterator;

/**
 * Tells how a user's sign-in on a session ended. The services fire it under several names
 * ({@link LoginResultEvent} and its subclasses); all of them reach the handlers bound for
 * LoginEvent.
 */
public class LoginEvent extends InetEvent
{
    private final String user;
    private final boolean success;

    public LoginEvent(Session session, String user, boolean success)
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

    /**
     * @return whether the sign-in succeeded
     */
    public boolean getResult()
    {
        return success;
    }

    /**
     * Calls the handlers bound for LoginEvent, whichever subclass was fired.
     */
    @Override
    protected void iterateHandlers()
    {
        // Walks from the event's context out through the enclosing ones, and stops once a handler
        // marks the event handled.
        for (EventContext ctx = getContext(); ctx != null && !isHandled(); ctx = ctx.getEnclosedContext())
        {
            // The lookup key is LoginEvent.class, not the event's class, so every subclass reaches
            // the same handlers; the lookup that takes a context is given the event's own context,
            // not ctx.
            callHandlers(ctx.getHandlers(LoginEvent.class, getContext()).iterator());
            callHandlers(ctx.getHandlers(LoginEvent.class).iterator());
        }
    }

    private void callHandlers(Iterator handlers)
    {
        // Later handlers are skipped once one marks the event handled.
        while (handlers.hasNext() && !isHandled())
            accept((EventHandler) handlers.next());
    }

    /**
     * Every handler bound for LoginEvent must implement LoginEventHandler, or the cast throws.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((LoginEventHandler) handler).onUserLogin(this);
    }
}
