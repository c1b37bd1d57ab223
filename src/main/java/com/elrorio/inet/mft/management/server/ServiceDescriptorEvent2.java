/*
 * Domain event that carries one non-null ServiceDescriptor, fixed at construction, to handlers.
 * accept casts each bound handler to ServiceStartHandler and passes this event to onEvent, so only
 * handlers of that type may be bound to it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent2 extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorEvent2(
            Domain transport,
            ServiceDescriptor descriptor) {

        super(transport);

        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServiceStartHandler) eventHandler).onEvent(this);
    }
}
