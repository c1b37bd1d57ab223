package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;

/**
 * Relays the domain's group updated events to workflow triggers, until destroy is called.
 */
public class GroupUpdatedWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.datastore.GroupUpdatedHandler {

    public GroupUpdatedWorkflow(Domain domain) {
        super(domain);
        // Bound here. Group updated events pass through logGroupUpdated to the triggers until
        // destroy.
        this.domain.bind(GroupUpdatedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(GroupUpdatedEvent.class, this);
    }

    public void logGroupUpdated(GroupUpdatedEvent event) {
        fireEvent(event);
    }
}
