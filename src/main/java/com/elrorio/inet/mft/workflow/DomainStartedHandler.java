/*
 * Relays DomainStartedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and handle passes each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;

public class DomainStartedHandler extends EventTriggerBase implements com.elrorio.inet.mft.common.DomainStartedListener {

    public DomainStartedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DomainStartedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DomainStartedEvent.class, this);
    }

    public void handle(DomainStartedEvent event) {
        fireEvent(event);
    }

}
