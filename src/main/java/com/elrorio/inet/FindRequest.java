package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the handler that a file transfer handle stands for.
 */
public class FindRequest extends HandledEvent
{
    /**
     * Handler of {@link FindRequest} events.
     */
    public interface Handler extends EventHandler
    {
        /**
         * Sets a handler on the event when it knows the handle.
         */
        void onOptionLookup(FindRequest event);
    }

    /**
     * Used as given; never null.
     */
    private final byte[] handle;
    private BoundEventHandler handler;

    /**
     * The handle must not be null.
     */
    public FindRequest(Session session, byte[] handle)
    {
        super(session);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    /**
     * Null until a handler calls setHandler.
     */
    public BoundEventHandler getHandler()
    {
        return handler;
    }

    /**
     * The handler must not be null; a later call replaces an earlier one.
     */
    public void setHandler(BoundEventHandler handler)
    {
        Assert.notNull(handler);
        this.handler = handler;
        // This mark is what assertHandled in dispatch checks.
        setHandled();
    }

    /**
     * Asks the handlers.
     *
     * @return this request, with the handler found
     * @throws HandleException if no handler knows the handle
     */
    public FindRequest dispatch() throws HandleException
    {
        // Every bound handler is asked.
        iterateHandlers();
        // Throws HandleException when none of them set a handler.
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must implement Handler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((Handler) eventHandler).onOptionLookup(this);
    }
}
