package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in a domain when the domain manager has started the password service that a manager set.
 */
public class PasswordServiceChangedEvent extends AbstractDomainEvent {

    private final ServiceDescriptor serviceDescriptor;

    public PasswordServiceChangedEvent(Domain domain, ServiceDescriptor serviceDescriptor) {
        super(domain);

        // A null descriptor is refused at construction, so getServiceDescriptor always has one to
        // return.
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Each handler bound for this event must implement Handler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /** Handler of the event. */
    public interface Handler extends EventHandler {
        void handle(PasswordServiceChangedEvent event);
    }
}
