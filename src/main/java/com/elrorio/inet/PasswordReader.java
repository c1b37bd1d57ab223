/*
 * Models an event that asks handlers to supply a command. setResult stores a non-null command and
 * marks the event handled. dispatch offers the event to BindingHandler handlers and then asserts
 * that it was handled. getResult stays null until some handler calls setResult.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class PasswordReader extends HandledEvent
{

    public PasswordReader(Session session)
    {
        super(session);
    }

    public AbstractCommand getResult()
    {
        return result;
    }

    public void setResult(AbstractCommand abstractcommand)
    {
        Assert.notNull(abstractcommand);
        result = abstractcommand;
        // Marking the event handled here means a handler only needs to call setResult for
        // dispatch's check to succeed.
        setHandled();
    }

    public PasswordReader dispatch()
        throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

	@Override
	protected void accept(EventHandler eventhandler) {
		((BindingHandler) eventhandler).handle(this);

	}

    private AbstractCommand result;
}
