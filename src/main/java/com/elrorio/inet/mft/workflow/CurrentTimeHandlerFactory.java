/*
 * Accepts only CurrentTimeEvent, and each call to createHandler builds a new CurrentTimeWorkflow
 * for the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class CurrentTimeHandlerFactory extends AbstractWorkflowEventHandler {

    public CurrentTimeHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == CurrentTimeEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new CurrentTimeWorkflow(owner);
    }

}
