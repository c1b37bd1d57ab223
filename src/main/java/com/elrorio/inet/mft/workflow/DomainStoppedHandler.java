/*
 * Relays DomainStoppedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and handle passes each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStoppedEvent;

public class DomainStoppedHandler extends EventTriggerBase implements com.elrorio.inet.mft.common.DomainStoppedListener {

    public DomainStoppedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DomainStoppedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DomainStoppedEvent.class, this);
    }

    public void handle(DomainStoppedEvent event) {
        fireEvent(event);
    }

}
