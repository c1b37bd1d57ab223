package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;

/**
 * Relays the domain's file transfer quota exceeded events to workflow triggers, until destroy is called.
 */
public class FileTransferQuotaExceededWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.common.FileTransferQuotaExceededHandler {

    public FileTransferQuotaExceededWorkflow(Domain domain) {
        super(domain);
        // Relaying starts on construction. The domain keeps calling this relay with file transfer
        // quota exceeded events until destroy.
        this.domain.bind(FileTransferQuotaExceededEvent.class, this);
    }

    public void destroy() {
        domain.unbind(FileTransferQuotaExceededEvent.class, this);
    }

    public void handle(FileTransferQuotaExceededEvent event) {
        fireEvent(event);
    }
}
