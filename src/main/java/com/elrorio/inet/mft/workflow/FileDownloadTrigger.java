/*
 * Forwards file download events from a domain to its triggers: the constructor binds for
 * FileDownloadEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;

public class FileDownloadTrigger extends EventTriggerBase implements FileDownloadEvent.Handler {

    public FileDownloadTrigger(Domain domain) {
        super(domain);

        domain.bind(FileDownloadEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileDownloadEvent.class, this);
    }

    public void handle(FileDownloadEvent aEvent) {
        fireEvent(aEvent);
    }
}
