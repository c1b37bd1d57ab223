/*
 * Forwards download-started events from a domain to its triggers: the constructor binds for
 * FileDownloadStartedEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;

public class FileDownloadStartedTrigger extends EventTriggerBase implements FileDownloadStartedEvent.Handler {

    public FileDownloadStartedTrigger(Domain domain) {
        super(domain);

        domain.bind(FileDownloadStartedEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileDownloadStartedEvent.class, this);
    }

    public void handle(FileDownloadStartedEvent aEvent) {
        fireEvent(aEvent);
    }
}
