package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;

/**
 * Relays the domain's directory delete events to workflow triggers, until destroy is called.
 */
public class DirectoryDeleteWorkflow extends EventTriggerBase implements DirectoryDeleteEvent.Handler {

    public DirectoryDeleteWorkflow(Domain domain) {
        super(domain);
        // Binding here makes the relay live at once. destroy is the only way shown to unbind it.
        this.domain.bind(DirectoryDeleteEvent.class, this);
    }

    public void destroy() {
        domain.unbind(DirectoryDeleteEvent.class, this);
    }

    public void handle(DirectoryDeleteEvent event) {
        fireEvent(event);
    }
}
