/*
 * Carries a service name and descriptor to the handlers bound to its context and collects the
 * editor that one of them supplies. dispatch runs the handlers and then checks that the event was
 * handled, which setResult marks, so a lookup left unanswered is caught there. accept casts each
 * handler to ServiceEventListener, so any handler bound for this event class must implement it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceLookupEvent extends Event {

    private final String name;
    private final ServiceDescriptor descriptor;
    private ServiceDescriptorEditor2 result;

    public ServiceLookupEvent(EventContext context, String serviceName, ServiceDescriptor serviceDescriptor) {
        super(context);

        Assert.notNull(serviceName);
        name = serviceName;

        Assert.notNull(serviceDescriptor);
        descriptor = serviceDescriptor;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceDescriptorEditor2 getResult() {
        return result;
    }

    /**
     * Rejects a null editor and marks the event handled; a later call replaces an earlier result.
     */
    public void setResult(ServiceDescriptorEditor2 result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ServiceLookupEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventListener) eventHandler).handle(this);
    }
}
