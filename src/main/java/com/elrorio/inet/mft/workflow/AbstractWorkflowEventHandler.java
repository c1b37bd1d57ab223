package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Answers a domain's request for the relay of one event class: creates the relay that binds the
 * event in the domain and hands it to the domain's triggers of that class.
 */
public abstract class AbstractWorkflowEventHandler implements WorkflowEventHandler {

    protected final EventContext context;

    protected AbstractWorkflowEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding here registers each subclass instance for WorkflowEvent as soon as it is built,
        // before the subclass constructor runs.
        context.bind(WorkflowEvent.class, this);
    }

    public void onEvent(WorkflowEvent event) {
        // Requests for other event classes are left untouched, so another handler's relay can
        // answer them.
        if (supportsType(event.getEventClass())) {
            // Assumes the request's target context is a Domain; anything else fails the cast.
            event.setHandler(createHandler((Domain) event.getTargetContext()));
        }
    }

    protected abstract boolean supportsType(Class type);

    protected abstract EventTriggerBase createHandler(Domain domain);
}
