/*
 * Forwards file delete events from a domain to its triggers: the constructor binds for
 * FileDeleteEvent, handle calls fireEvent, and destroy unbinds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;

public class FileDeleteTrigger extends EventTriggerBase implements FileDeleteEvent.Handler {

    public FileDeleteTrigger(Domain domain) {
        super(domain);

        domain.bind(FileDeleteEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FileDeleteEvent.class, this);
    }

    public void handle(FileDeleteEvent aEvent) {
        fireEvent(aEvent);
    }
}
