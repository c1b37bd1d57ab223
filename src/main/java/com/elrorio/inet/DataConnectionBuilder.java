package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's handlers for the data channel its client set up (passive or active).
 */
public class DataConnectionBuilder extends Event
{
    /**
     * Handler of {@link DataConnectionBuilder} events: the one that knows the channel sets it.
     */
    public interface Handler extends EventHandler
    {
        void onDataConnectionBuilder(DataConnectionBuilder event);
    }

    private DataConnectionInfo result;

    public DataConnectionBuilder(Session session)
    {
        super(session);
    }

    public DataConnectionInfo getResult()
    {
        return result;
    }

    /**
     * Rejects null and marks the event handled, so dispatch doesn't throw.
     */
    public void setResult(DataConnectionInfo result)
    {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Calls the handlers.
     *
     * @return this event
     * @throws HandleException if none set the channel
     */
    public DataConnectionBuilder dispatch() throws HandleException
    {
        // All handlers run first; only then must one of them have set a result.
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).onDataConnectionBuilder(this);
    }
}
