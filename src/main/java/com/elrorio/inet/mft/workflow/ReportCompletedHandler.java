/*
 * Relays ReportCompletedEvent into the trigger machinery: the constructor binds this object to its
 * domain for that event class, and onReportCompleted hands each event to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.common.Domain;

public class ReportCompletedHandler extends EventTriggerBase implements com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler {

    public ReportCompletedHandler(Domain domain) {
        super(domain);
        this.domain.bind(ReportCompletedEvent.class, this);
    }

    /**
     * Reverses the bind made in the constructor.
     */
    public void destroy() {
        domain.unbind(ReportCompletedEvent.class, this);
    }

    public void onReportCompleted(ReportCompletedEvent event) {
        fireEvent(event);
    }

}
