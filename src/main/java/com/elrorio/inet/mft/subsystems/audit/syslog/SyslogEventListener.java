/*
 * Plugs syslog service editing into the management GUI event system. The constructor registers the
 * instance on the event context for service lookups and descriptor queries. A lookup for an
 * existing syslog descriptor gets a panel bound to that descriptor, and a query for the syslog
 * descriptor class gets a panel built from the context alone. Events for other descriptors are
 * left untouched.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.client.gui.DescriptorQuery;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener;
import com.elrorio.inet.mft.management.client.gui.ServiceLookupEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class SyslogEventListener implements ServiceEventListener, ServiceEventHandler {

    private final EventContext eventContext;

    public SyslogEventListener(EventContext eventContext) {
        Assert.notNull(eventContext);
        // Assigned before the bind calls hand this instance to the context.
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceLookupEvent.class, this);
        this.eventContext.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SyslogServiceDescriptor) {
            event.setResult(new SyslogServicePanel(eventContext, (SyslogServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        Class descriptorClass = query.getDescriptorClass();
        // An exact class comparison, so subclasses of SyslogServiceDescriptor don't match here,
        // unlike the instanceof test in handle.
        if (SyslogServiceDescriptor.class.equals(descriptorClass)) {
            query.setEditor(new SyslogServicePanel(eventContext));
        }
    }

}
