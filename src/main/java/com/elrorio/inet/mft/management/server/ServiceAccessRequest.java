package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServiceSetEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether a service of the given descriptor may be set up in a domain, beside the
 * services that the domain already runs; the licence and the services may deny it.
 */
public class ServiceAccessRequest extends PermissionRequest {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private final Class targetClass;

    public ServiceAccessRequest(EventContext context, Domain domain, ServiceDescriptor descriptor, Class targetClass) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
    }

    /** @return the domain the service is asked for */
    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    /** @return the class of the service that would run */
    public Class getTargetClass() {
        return targetClass;
    }

    /** @return the service of the given class that the domain runs, or null */
    public AbstractDomainService findHandler(Class serviceClass) {
        // Asks the domain's service set on each call; nothing is cached. The cast fails if the
        // component found is not an AbstractDomainService.
        return (AbstractDomainService) new ServiceSetEvent(domain).dispatch().findComponent(serviceClass);
    }

    /** @return the services of the given class that the domain runs */
    public Startable[] copyCandidates(Class serviceClass) {
        // The single class is wrapped in an array because the lookup takes a list of classes.
        return new ServiceSetEvent(domain).dispatch().findComponents(new Class[]{serviceClass});
    }

    /**
     * Every handler is asked first; after that, assertNotDenied turns any denial into a
     * PermissionException.
     */
    public ServiceAccessRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * ServiceAccessHandler extends ServiceAccessRequestHandler, so handlers of either name pass
     * this cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceAccessRequestHandler) handler).handleAccessRequest(this);
    }
}
