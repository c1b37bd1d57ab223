/*
 * Relays LogRotatedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and onLogRotated hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogRotatedEvent;

public class LogRotatedHandler extends EventTriggerBase implements com.elrorio.inet.mft.common.LogRotatedListener {

    public LogRotatedHandler(Domain domain) {
        super(domain);
        this.domain.bind(LogRotatedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(LogRotatedEvent.class, this);
    }

    public void onLogRotated(LogRotatedEvent event) {
        fireEvent(event);
    }

}
