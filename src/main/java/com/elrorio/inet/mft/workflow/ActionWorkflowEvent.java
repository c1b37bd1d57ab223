/*
 * Carries one request to build the action that an action context describes, for a target domain,
 * with the firing event's variables at hand. fire() runs iterateHandlers, which passes the event
 * to each registered handler through accept and so to onActionRequest. A handler answers by
 * calling setAction, which stores the action and marks the event handled. fire then calls
 * assertHandled and returns the event, so the caller reads getAction afterwards.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.workflow.Context;

/**
 * Asks for the action that an action context of a trigger describes, its parameters set from the
 * variables of the event that fired the trigger, to run in the target domain.
 */
public class ActionWorkflowEvent extends Event {

    private final Domain target;
    private final ActionContext actionContext;
    private final Context workflowContext;
    /**
     * Null until a handler calls setAction; the only field that changes after construction.
     */
    private AbstractAction action;

    public ActionWorkflowEvent(EventContext context, Domain target, ActionContext actionContext, Context workflowContext) {
        super(context);
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(actionContext);
        this.actionContext = actionContext;
        Assert.notNull(workflowContext);
        this.workflowContext = workflowContext;
    }

    public Domain getTarget() {
        return target;
    }

    public ActionContext getActionContext() {
        return actionContext;
    }

    public Context getWorkflowContext() {
        return workflowContext;
    }

    public AbstractAction getAction() {
        return action;
    }

    public void setAction(AbstractAction action) {
        // A null action is rejected here, before the event is marked handled.
        Assert.notNull(action);
        this.action = action;
        setHandled();
    }

    /**
     * Returns this, so a caller can chain getAction onto fire.
     */
    public ActionWorkflowEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast holds only for handlers that implement ActionRequestListener; any other kind throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ActionRequestListener) handler).onActionRequest(this);
    }
}
