package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.CurrentTimeEvent;

/**
 * Relays the domain's current time events to workflow triggers, until destroy is called.
 */
public class CurrentTimeWorkflow extends EventTriggerBase implements com.elrorio.inet.mft.common.CurrentTimeHandler {

    public CurrentTimeWorkflow(Domain domain) {
        super(domain);
        // Bound from construction on. Without destroy, the domain keeps passing current time
        // events to this relay.
        this.domain.bind(CurrentTimeEvent.class, this);
    }

    public void destroy() {
        domain.unbind(CurrentTimeEvent.class, this);
    }

    public void onCurrentTime(CurrentTimeEvent event) {
        fireEvent(event);
    }
}
