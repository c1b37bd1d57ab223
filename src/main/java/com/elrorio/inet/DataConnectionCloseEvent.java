package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's handler to close the data connection and stop its transfer.
 */
public class DataConnectionCloseEvent extends HandledEvent
{
    public DataConnectionCloseEvent(Session session)
    {
        super(session);
    }

    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    /**
     * Calls the handlers.
     */
    public void post()
    {
        // Nothing checks that a handler took it: with no handler this is not an error, unlike
        // build and dispatch.
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((DataConnectionCloseHandler) handler).onDataConnectionClose(this);
    }
}
