package com.elrorio.inet.mft.management;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;

/**
 * Client-side management operation: a task run against the manager through an event context.
 * The error of the last run is kept for the caller.
 */
public abstract class ManagementOperation extends AbstractTask {

    protected final EventContext eventContext;
    protected volatile Throwable error;

    protected ManagementOperation(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    protected void onStart() {
        error = null;
    }

    @Override
    protected void onError(Throwable ex) {
        error = ex;
    }

}
