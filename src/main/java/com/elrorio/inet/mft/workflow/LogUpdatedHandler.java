/*
 * Relays LogUpdatedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and onLogUpdated hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;

public class LogUpdatedHandler extends EventTriggerBase implements com.elrorio.inet.mft.common.LogUpdatedListener {

    public LogUpdatedHandler(Domain domain) {
        super(domain);
        this.domain.bind(LogUpdatedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(LogUpdatedEvent.class, this);
    }

    public void onLogUpdated(LogUpdatedEvent event) {
        fireEvent(event);
    }

}
