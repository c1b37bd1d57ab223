/*
 * Forwards download quota-exceeded events from a domain to its triggers: the constructor binds
 * this handler for FileDownloadQuotaExceededEvent, handle passes each event to fireEvent, and
 * destroy undoes the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededHandler;

public class FileDownloadQuotaExceededTrigger extends EventTriggerBase implements FileDownloadQuotaExceededHandler {

    public FileDownloadQuotaExceededTrigger(Domain domain) {
        super(domain);

        domain.bind(FileDownloadQuotaExceededEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileDownloadQuotaExceededEvent.class, this);
    }

    public void handle(FileDownloadQuotaExceededEvent message) {
        fireEvent(message);
    }
}
