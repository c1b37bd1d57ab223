package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

/**
 * Supplies the relay of TriggerErrorEvent when asked for exactly that event class.
 */
public class TriggerErrorWorkflow extends AbstractWorkflowEventHandler {

    public TriggerErrorWorkflow(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Exact class match only; a subclass of TriggerErrorEvent gets no relay from here.
        return clazz == TriggerErrorEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new TriggerErrorHandler(owner);
    }

}
