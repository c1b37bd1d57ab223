/*
 * Models an event tied to one session. dispatch runs the registered handlers, then calls
 * assertHandled to check that one of them called setHandled, and returns the event itself.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class MessageEvent2 extends Event
{

    public MessageEvent2(EventContext eventcontext, Session session)
    {
        super(eventcontext);
        // Rejects a null session, so getConnection never returns null.
        Assert.notNull(session);
        connection = session;
    }

    public Session getConnection()
    {
        return connection;
    }

    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    public MessageEvent2 dispatch()
        throws HandleException
    {
        // Handlers run first, and only after all of them does the handled check happen, so any one
        // handler may claim the event.
        iterateHandlers();
        assertHandled();
        return this;
    }

	@Override
	protected void accept(EventHandler eventhandler) {
		((MessageEventHandler2) eventhandler).handle(this);

	}

    private final Session connection;
}
