/*
 * Binds itself on the context to three request types and answers each one only for WebDAV. A
 * ServiceLookupEvent gets a WebDavServicePanel, a ServiceEvent gets a WebDavServiceInfo, and a
 * DescriptorQuery for TransportServiceDescriptor gets a WebDavServicePanel built without a
 * descriptor. Events for other descriptor types are left untouched for other handlers to answer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavServiceHandler implements ServiceEventListener, WorkflowEventHandler, ServiceEventHandler {

    public static int instanceCount;

//==================================================================================================
// FIELDS

    private final EventContext context;
    public static int state;

//==================================================================================================
// CONSTRUCTORS

    public WebDavServiceHandler(EventContext context) {
        // The context is checked before any binding, so a null context leaves nothing
        // half-registered.
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

//==================================================================================================
// PUBLIC METHODS

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        // instanceof is false for null, so a lookup that carries no descriptor is ignored.
        if  (serviceDescriptor instanceof WebDavServiceDescriptor)
            event.setResult(new WebDavServicePanel(context, (WebDavServiceDescriptor) serviceDescriptor));
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        // The same type test as the lookup handler, but the result is an info view rather than an
        // editor panel.
        if  (serviceDescriptor instanceof WebDavServiceDescriptor)
            event.setResult(new WebDavServiceInfo(context, (WebDavServiceDescriptor) serviceDescriptor));
    }

    public void onServiceEvent(DescriptorQuery event) {
        Class type = event.getDescriptorClass();
        // equals matches only an exact request for TransportServiceDescriptor, not its subclasses;
        // a null type also fails the test.
        if  (TransportServiceDescriptor.class.equals(type))
            event.setEditor(new WebDavServicePanel(context));
    }
}
