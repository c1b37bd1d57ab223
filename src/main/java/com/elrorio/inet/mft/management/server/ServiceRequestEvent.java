package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/** Collects the stored service descriptors of a domain from every service manager. */
public class ServiceRequestEvent extends Event {

    private final Domain domain;
    /**
     * Filled in the order the managers answer.
     */
    private final List<ServiceDescriptor> descriptors = new ArrayList<ServiceDescriptor>();
    private Throwable failure;

    public ServiceRequestEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** @return the domain whose services are asked for */
    public Domain getDomain() {
        return domain;
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        descriptors.add(descriptor);
    }

    /**
     * A new array on each call; it is empty when no manager added a descriptor.
     */
    public ServiceDescriptor[] getDescriptors() {
        return descriptors.toArray(new ServiceDescriptor[descriptors.size()]);
    }

    /** A manager could not read its services: the walk over the managers ends. */
    public void setFailure(Throwable failure) {
        // Descriptors added before the failure stay in the list, but dispatchOrThrow throws
        // instead of returning them.
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    /** Asks every manager; throws the failure that one of them met. */
    public ServiceRequestEvent dispatchOrThrow() throws ManagementException {
        iterateHandlers();
        if (failure != null) {
            // Any Throwable is wrapped, Errors included, so callers only need to catch
            // ManagementException.
            throw new ManagementException(failure);
        }
        return this;
    }

    /**
     * Each handler bound for this event must implement ServiceEventHandler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler) handler).listServices(this);
    }
}
