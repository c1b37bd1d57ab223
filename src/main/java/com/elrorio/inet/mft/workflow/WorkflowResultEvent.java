/*
 * Event asking handlers for the result of a named workflow step for a given event class and
 * workflow Context. dispatch offers it through accept to each handler as an ActionHandler via
 * execute; a handler answers with setResult, which rejects null and marks the event handled.
 * dispatch then asserts that this happened and returns the event for reading getResult.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.workflow.Context;

public class WorkflowResultEvent extends Event {

    private final Class eventClass;
    private final String name;
    private final Context context;
    /**
     * Null until a handler calls setResult during dispatch.
     */
    private Object result;

    /**
     * The event class, name and workflow context are each checked with Assert.notNull.
     */
    public WorkflowResultEvent(EventContext eventContext, Class eventClass, String name, Context context) {
        super(eventContext);
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(context);
        this.context = context;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public String getName() {
        return name;
    }

    public Context getWorkflowContext() {
        return context;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Returns this so the result can be read straight after dispatching.
     */
    public WorkflowResultEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be an ActionHandler; any other type causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ActionHandler) handler).execute(this);
    }

}
