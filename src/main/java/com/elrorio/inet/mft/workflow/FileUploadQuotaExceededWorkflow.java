package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;

/**
 * Relays the domain's file upload quota exceeded events to workflow triggers, until destroy is called.
 */
public class FileUploadQuotaExceededWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler {

    public FileUploadQuotaExceededWorkflow(Domain domain) {
        super(domain);
        // Relaying starts on construction. The domain keeps calling this relay with file upload
        // quota exceeded events until destroy.
        this.domain.bind(FileUploadQuotaExceededEvent.class, this);
    }

    public void destroy() {
        domain.unbind(FileUploadQuotaExceededEvent.class, this);
    }

    public void handle(FileUploadQuotaExceededEvent event) {
        fireEvent(event);
    }
}
