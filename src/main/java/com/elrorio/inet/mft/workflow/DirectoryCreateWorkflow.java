package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;

/**
 * Relays the domain's directory create events to workflow triggers, until destroy is called.
 */
public class DirectoryCreateWorkflow extends EventTriggerBase implements DirectoryCreateEvent.Handler {

    public DirectoryCreateWorkflow(Domain domain) {
        super(domain);
        // Registered with the domain on construction. Directory create events reach the triggers
        // until destroy is called.
        this.domain.bind(DirectoryCreateEvent.class, this);
    }

    public void destroy() {
        domain.unbind(DirectoryCreateEvent.class, this);
    }

    public void handle(DirectoryCreateEvent event) {
        fireEvent(event);
    }
}
