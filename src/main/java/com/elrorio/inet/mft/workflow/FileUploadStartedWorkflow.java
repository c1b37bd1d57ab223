package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;

/**
 * Relays the domain's file upload started events to workflow triggers, until destroy is called.
 */
public class FileUploadStartedWorkflow extends EventTriggerBase implements FileUploadStartedEvent.Handler {

    public FileUploadStartedWorkflow(Domain domain) {
        super(domain);
        // Bound at construction. File upload started events reach the triggers until destroy
        // unbinds the relay.
        this.domain.bind(FileUploadStartedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(FileUploadStartedEvent.class, this);
    }

    public void handle(FileUploadStartedEvent event) {
        fireEvent(event);
    }
}
