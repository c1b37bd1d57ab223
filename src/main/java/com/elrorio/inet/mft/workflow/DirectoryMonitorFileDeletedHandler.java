/*
 * Relays DirectoryMonitorFileDeletedEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onFileDeleted hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;

public class DirectoryMonitorFileDeletedHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedHandler {

    public DirectoryMonitorFileDeletedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorFileDeletedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorFileDeletedEvent.class, this);
    }

    public void onFileDeleted(DirectoryMonitorFileDeletedEvent event) {
        fireEvent(event);
    }

}
