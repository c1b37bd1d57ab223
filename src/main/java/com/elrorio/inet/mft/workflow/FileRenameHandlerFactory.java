/*
 * Accepts only FileRenameEvent, and each call to createHandler builds a new FileRenameTrigger for
 * the given owner domain to run that event's workflow.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.util.event.EventContext;

public class FileRenameHandlerFactory extends AbstractWorkflowEventHandler {

    public FileRenameHandlerFactory(EventContext context) {
        super(context);
    }

    @Override
    protected boolean supportsType(Class clazz) {
        // Compares by identity, so subclasses are not matched.
        return clazz == FileRenameEvent.class;
    }

    @Override
    protected EventTriggerBase createHandler(Domain owner) {
        return new FileRenameTrigger(owner);
    }

}
