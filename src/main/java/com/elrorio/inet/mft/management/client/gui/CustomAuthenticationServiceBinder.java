/*
 * Registers itself with an event context so that requests for a service editor can be answered
 * with a CustomAuthenticationPanel. A lookup carrying a CustomAuthenticationServiceDescriptor gets
 * a panel for that existing service. A query for the AuthenticationServiceDescriptor class gets a
 * panel built only from the query's owner. Events for any other descriptor get no result from this
 * class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class CustomAuthenticationServiceBinder implements ServiceEventListener,ServiceEventHandler {
    private final EventContext context;

    public CustomAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        // Binding happens here, so creating the binder is enough to start receiving both event
        // types.
        context.bind(ServiceLookupEvent.class, this);
        context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        if (descriptor instanceof CustomAuthenticationServiceDescriptor) {
            CustomAuthenticationPanel form =
                    new CustomAuthenticationPanel(context, e.getName(), (CustomAuthenticationServiceDescriptor)descriptor);
            e.setResult(form);
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        Class descriptorClass = query.getDescriptorClass();
        // Classes are compared with equals, so a query for a subclass of
        // AuthenticationServiceDescriptor is not answered here.
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass)) {
            CustomAuthenticationPanel form =
                    new CustomAuthenticationPanel(context, query.getOwner());
            query.setEditor(form);
        }
    }
}
