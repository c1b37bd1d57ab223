package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;

/**
 * Relays the domain's file upload events to workflow triggers, until destroy is called.
 */
public class FileUploadWorkflow extends EventTriggerBase implements FileUploadEvent.Handler {

    public FileUploadWorkflow(Domain domain) {
        super(domain);
        // Live from construction on; destroy is the only way shown to stop the upload events.
        this.domain.bind(FileUploadEvent.class, this);
    }

    public void destroy() {
        domain.unbind(FileUploadEvent.class, this);
    }

    public void handle(FileUploadEvent event) {
        fireEvent(event);
    }
}
