package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;

/**
 * Relays the domain's account updated events to workflow triggers, until destroy is called.
 */
public class AccountUpdatedWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.datastore.AccountUpdatedHandler {

    public AccountUpdatedWorkflow(Domain domain) {
        super(domain);
        // Relaying starts as soon as the relay is built. Call destroy, or the domain keeps firing
        // account updated events through it.
        this.domain.bind(AccountUpdatedEvent.class, this);
    }

    public void destroy() {
        domain.unbind(AccountUpdatedEvent.class, this);
    }

    public void onAccountUpdated(AccountUpdatedEvent event) {
        fireEvent(event);
    }
}
