/*
 * Announces a service descriptor to handlers as a Request; dispatch only runs them, without the
 * handled or error checks that ServiceDescriptorRequest makes.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

public class ServiceDescriptorNotification extends Request {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorNotification(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Each bound handler must be a ServiceDescriptorNotificationHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceDescriptorNotificationHandler)handler).handle(this);
    }
}
