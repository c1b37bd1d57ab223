package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;

/**
 * Relays the domain's group deleted events to workflow triggers, until destroy is called.
 */
public class GroupDeletedWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.datastore.GroupDeletedHandler {

    public GroupDeletedWorkflow(Domain domain) {
        super(domain);
        // Bound here. Group deleted events pass through logGroupDeleted to the triggers until
        // destroy.
        this.domain.bind(GroupDeletedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(GroupDeletedEvent.class, this);
    }

    public void logGroupDeleted(GroupDeletedEvent event) {
        fireEvent(event);
    }
}
