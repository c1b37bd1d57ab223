package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;

/**
 * Relays the domain's file upload aborted events to workflow triggers, until destroy is called.
 */
public class FileUploadAbortedWorkflow extends EventTriggerBase implements FileUploadAbortedEvent.Handler {

    public FileUploadAbortedWorkflow(Domain domain) {
        super(domain);
        // Bound at construction. File upload aborted events reach the triggers until destroy
        // unbinds the relay.
        this.domain.bind(FileUploadAbortedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(FileUploadAbortedEvent.class, this);
    }

    public void handle(FileUploadAbortedEvent event) {
        fireEvent(event);
    }
}
