/*
 * Passes an error through the handlers bound for connection tests. A handler records the error
 * with setError, which also marks the event handled. Dispatch then rethrows that error, and
 * returns the event only when no error was set.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class FailureEvent extends Event {

    private Throwable error;

    public FailureEvent(EventContext context) {

        super(context);
    }

    public Throwable getError() {

        return error;
    }

    public void setError(Throwable error) {

        Assert.notNull(error);

        this.error = error;
        setHandled();
    }

    @Override
    public void setHandled() {

        super.setHandled();
    }

    /**
     * A handler that calls setHandled without setError makes this return normally.
     */
    public FailureEvent dispatch() throws Throwable {

        iterateHandlers();
        assertHandled();

        if (null != error) {

            throw error;
        }

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {

        ((ConnectionTestHandler) handler).handleError(this);
    }
}
