/*
 * Relays DirectoryMonitorQuotaExceededEvent into the trigger machinery: the constructor binds this
 * object to its domain for that event class, and onQuotaExceeded hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;

public class DirectoryMonitorQuotaExceededHandler extends EventTriggerBase implements com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededHandler {

    public DirectoryMonitorQuotaExceededHandler(Domain domain) {
        super(domain);
        this.domain.bind(DirectoryMonitorQuotaExceededEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(DirectoryMonitorQuotaExceededEvent.class, this);
    }

    public void onQuotaExceeded(DirectoryMonitorQuotaExceededEvent event) {
        fireEvent(event);
    }

}
