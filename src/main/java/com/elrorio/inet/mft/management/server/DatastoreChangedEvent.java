/*
 * Domain event carrying a changed datastore's service descriptor, rejected if null. Delivery casts
 * each handler to DatastoreChangedHandler and calls handleServiceEvent, so only that handler type
 * may be bound for it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DatastoreChangedEvent extends AbstractDomainEvent {

    private final ServiceDescriptor serviceDescriptor;

    public DatastoreChangedEvent(Domain domain, ServiceDescriptor serviceDescriptor) {
        super(domain);

        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DatastoreChangedHandler)eventHandler).handleServiceEvent(this);
    }
}
