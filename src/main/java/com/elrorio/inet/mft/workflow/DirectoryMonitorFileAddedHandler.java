/*
 * Relays DirectoryMonitorFileAddedEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onFileAdded hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;

public class DirectoryMonitorFileAddedHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedHandler {

    public DirectoryMonitorFileAddedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorFileAddedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorFileAddedEvent.class, this);
    }

    public void onFileAdded(DirectoryMonitorFileAddedEvent event) {
        fireEvent(event);
    }

}
