/*
 * Carries a service descriptor to handlers that may refuse to let it start; check runs them and
 * turns a refusal into a PermissionException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/** Asks whether a service of the given descriptor can start here (e.g. whether its port is free). */
public class ServicePermissionChecker extends PermissionRequest {

    private final ServiceDescriptor descriptor;

    public ServicePermissionChecker(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Lets the bound handlers see the request, then assertNotDenied throws PermissionException
     * when it was denied.
     */
    public ServicePermissionChecker check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler bound for this request must be a PortVerificationListener; any other type fails
     * the cast.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PortVerificationListener) handler).onPortVerification(this);
    }
}
