/*
 * Relays IPAccessRulesUpdatedEvent into the trigger machinery: the constructor binds this object
 * to its owner domain for that event class, and onIPAccessRulesUpdated hands each event to
 * fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;

public class IPAccessRulesUpdatedHandler extends EventTriggerBase implements com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener {

    public IPAccessRulesUpdatedHandler(Domain owner) {
        super(owner);
        domain.bind(IPAccessRulesUpdatedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(IPAccessRulesUpdatedEvent.class, this);
    }

    public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        fireEvent(event);
    }

}
