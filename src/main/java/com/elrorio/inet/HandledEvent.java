package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Event of a session whose handlers must report that they handled it.
 */
public abstract class HandledEvent extends Event
{
    /**
     * The session becomes the event's context.
     */
    protected HandledEvent(Session session)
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
        // Always a Session, as the constructor takes only one.
        return (Session) getContext();
    }
}
