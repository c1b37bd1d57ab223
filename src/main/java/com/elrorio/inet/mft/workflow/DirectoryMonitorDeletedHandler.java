/*
 * Relays DirectoryMonitorDeletedEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onDeleted hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;

public class DirectoryMonitorDeletedHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedHandler {

    public DirectoryMonitorDeletedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorDeletedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorDeletedEvent.class, this);
    }

    public void onDeleted(DirectoryMonitorDeletedEvent event) {
        fireEvent(event);
    }

}
