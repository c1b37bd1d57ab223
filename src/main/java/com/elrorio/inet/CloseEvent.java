package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's handler to end the session.
 */
public class CloseEvent extends HandledEvent
{
    public CloseEvent(Session session)
    {
        super(session);
    }

    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    /**
     * Calls the handlers until one has handled it.
     */
    public void dispatch()
    {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((CloseEventHandler) handler).onEvent(this);
    }
}
