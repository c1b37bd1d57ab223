package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Notification of a session: every handler bound for it is called.
 */
public abstract class InetEvent extends Event
{
    /**
     * The session becomes the event's context, and getSession returns it.
     */
    protected InetEvent(Session session)
    {
        super(session);
    }

    /**
     * Returns the session this event belongs to.
     *
     * @return session
     */
    public Session getSession()
    {
        return (Session) getContext();
    }

    /**
     * Returns the session that sent this event.
     *
     * @return session
     */
    public Session getSource()
    {
        // The same session as getSession.
        return getSession();
    }

    /**
     * Calls the handlers of this event.
     */
    public void fire()
    {
        // fire and dispatch do the same thing: both call every bound handler.
        iterateHandlers();
    }

    /**
     * Calls the handlers of this event.
     */
    public void dispatch()
    {
        iterateHandlers();
    }
}
