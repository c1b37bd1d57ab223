/*
 * Forwards aborted-download events from a domain to its triggers: the constructor binds for
 * FileDownloadAbortedEvent, handle passes each event to fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;

public class FileDownloadAbortedTrigger extends EventTriggerBase implements FileDownloadAbortedEvent.Handler {

    public FileDownloadAbortedTrigger(Domain domain) {
        super(domain);

        domain.bind(FileDownloadAbortedEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileDownloadAbortedEvent.class, this);
    }

    public void handle(FileDownloadAbortedEvent aEvent) {
        fireEvent(aEvent);
    }
}
