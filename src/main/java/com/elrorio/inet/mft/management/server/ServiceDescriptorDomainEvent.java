/*
 * Domain event that carries a non-null service descriptor to result handlers. It is built with the
 * domain and the descriptor, and is delivered to each bound handler through its handleResult
 * method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorDomainEvent extends AbstractDomainEvent {
    private final ServiceDescriptor descriptor;

    public ServiceDescriptorDomainEvent(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Handlers bound to this event must be result event handlers, or the cast fails at dispatch.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler)handler).handleResult(this);
    }
}
