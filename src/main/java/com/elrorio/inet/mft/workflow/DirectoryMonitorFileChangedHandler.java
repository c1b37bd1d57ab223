/*
 * Relays DirectoryMonitorFileChangedEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onFileChanged hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;

public class DirectoryMonitorFileChangedHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedHandler {

    public DirectoryMonitorFileChangedHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorFileChangedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorFileChangedEvent.class, this);
    }

    public void onFileChanged(DirectoryMonitorFileChangedEvent event) {
        fireEvent(event);
    }

}
