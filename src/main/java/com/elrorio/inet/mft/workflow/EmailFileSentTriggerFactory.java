/*
 * Plugs events for files sent by email into the workflow. supportsType accepts only the
 * EmailFileSentEvent class, compared by identity so subclasses are refused, and createHandler
 * returns a new EmailFileSentTrigger for the domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.util.event.EventContext;

public class EmailFileSentTriggerFactory extends AbstractWorkflowEventHandler {

    public EmailFileSentTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == EmailFileSentEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new EmailFileSentTrigger(aDomain);
    }

}
