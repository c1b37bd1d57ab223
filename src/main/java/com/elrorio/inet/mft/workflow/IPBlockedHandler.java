/*
 * Relays IPBlockedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and onIPBlocked hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPBlockedEvent;

public class IPBlockedHandler extends EventTriggerBase implements com.elrorio.inet.mft.security.IPBlockedListener {

    public IPBlockedHandler(Domain domain) {
        super(domain);
        this.domain.bind(IPBlockedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(IPBlockedEvent.class, this);
    }

    public void onIPBlocked(IPBlockedEvent event) {
        fireEvent(event);
    }

}
