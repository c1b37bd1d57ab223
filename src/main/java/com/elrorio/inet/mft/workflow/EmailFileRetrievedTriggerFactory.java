/*
 * Plugs events for files retrieved by email into the workflow. supportsType accepts only the
 * EmailFileRetrievedEvent class, compared by identity, and createHandler returns a new
 * EmailFileRetrievedHandler for the given domain.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.util.event.EventContext;

public class EmailFileRetrievedTriggerFactory extends AbstractWorkflowEventHandler {

    public EmailFileRetrievedTriggerFactory(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected boolean supportsType(Class fType) {
        return fType == EmailFileRetrievedEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain aDomain) {
        return new EmailFileRetrievedHandler(aDomain);
    }

}
