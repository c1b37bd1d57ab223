package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;

/**
 * Relays the domain's directory change events to workflow triggers, until destroy is called.
 */
public class DirectoryChangeWorkflow extends EventTriggerBase implements DirectoryChangeEvent.Handler {

    public DirectoryChangeWorkflow(Domain domain) {
        super(domain);
        // Starts receiving directory change events here. Only destroy stops the domain from
        // calling it.
        this.domain.bind(DirectoryChangeEvent.class, this);
    }

    public void destroy() {
        domain.unbind(DirectoryChangeEvent.class, this);
    }

    public void handle(DirectoryChangeEvent event) {
        fireEvent(event);
    }
}
