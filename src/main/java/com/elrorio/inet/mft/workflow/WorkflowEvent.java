/*
 * Event asking which trigger should handle a given event class in a target context. dispatch
 * offers it to handlers through accept, each cast to WorkflowEventHandler and given onEvent; a
 * handler answers with setHandler, which stores the trigger and marks the event handled. dispatch
 * then asserts that this happened and returns the event, so getHandler can be read.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class WorkflowEvent extends Event {

    private final EventContext targetContext;
    private final Class eventClass;
    /**
     * Null until a handler calls setHandler during dispatch, which is why it is not final.
     */
    private EventTriggerBase handler;

    public WorkflowEvent(EventContext context, EventContext targetContext, Class eventClass) {
        super(context);
        Assert.notNull(targetContext);
        this.targetContext = targetContext;
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public EventContext getTargetContext() {
        return targetContext;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public EventTriggerBase getHandler() {
        return handler;
    }

    /**
     * Rejects null, so marking the event handled through this method requires a real trigger.
     */
    public void setHandler(EventTriggerBase handler) {
        Assert.notNull(handler);
        this.handler = handler;
        setHandled();
    }

    public WorkflowEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be a WorkflowEventHandler; any other type causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WorkflowEventHandler) handler).onEvent(this);
    }

}
