/*
 * Forwards failover synchronization events from a domain to its triggers: the constructor binds
 * this handler for FailoverSynchronizationEvent, handle passes each event to fireEvent, and
 * destroy undoes that binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationHandler;

public class FailoverSynchronizationTrigger extends EventTriggerBase implements FailoverSynchronizationHandler {

    public FailoverSynchronizationTrigger(Domain domain) {
        super(domain);

        domain.bind(FailoverSynchronizationEvent.class, this);
    }

    public void destroy() {

        domain.unbind(FailoverSynchronizationEvent.class, this);
    }

    public void handle(FailoverSynchronizationEvent message) {
        fireEvent(message);
    }
}
