package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's handler for the data task of the next transfer: the handler opens the data
 * connection (or reuses the one still open) and hands the task back.
 */
public class DataConnectionRequest extends Event
{
    /**
     * Tells the handlers which kind of data connection the client set up.
     */
    private final boolean passive;

    private CancellableTask task;

    public DataConnectionRequest(Session session, boolean passive)
    {
        super(session);
        this.passive = passive;
    }

    public boolean isPassive()
    {
        return passive;
    }

    public void setTask(CancellableTask task)
    {
        // Rejects null and marks the event handled, so build doesn't throw.
        Assert.notNull(task);
        this.task = task;
        setHandled();
    }

    /**
     * Calls the handlers and returns the task they gave.
     *
     * @return the data task
     * @throws HandleException if no handler gave one
     */
    public CancellableTask build() throws HandleException
    {
        // All handlers run first; if none gave a task, assertHandled throws rather than returning
        // null.
        iterateHandlers();
        assertHandled();
        return task;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((DataConnectionRequestHandler) handler).onDataConnectionRequest(this);
    }
}
