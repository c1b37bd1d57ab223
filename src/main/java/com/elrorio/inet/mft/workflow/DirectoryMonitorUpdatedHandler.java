/*
 * Relays DirectoryMonitorUpdatedEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onUpdated hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;

public class DirectoryMonitorUpdatedHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedHandler {

    public DirectoryMonitorUpdatedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorUpdatedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorUpdatedEvent.class, this);
    }

    public void onUpdated(DirectoryMonitorUpdatedEvent event) {
        fireEvent(event);
    }

}
