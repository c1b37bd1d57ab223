/*
 * Links DB-access authentication service descriptors to their editor panel through the event
 * context. The constructor binds this object for ServiceLookupEvent and DescriptorQuery. A lookup
 * whose descriptor is a DBAccessAuthenticationServiceDescriptor gets a panel built on that
 * descriptor and the event's name, and a query for the AuthenticationServiceDescriptor class gets
 * a fresh panel for the query's owner. Any other event is left unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAccessAuthenticationServiceBinder implements ServiceEventListener, ServiceEventHandler {
    private final EventContext context;

    public DbAccessAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        if (serviceDescriptor instanceof DBAccessAuthenticationServiceDescriptor) {
            event.setResult(new DBAccessAuthenticationServicePanel(this.context, event.getName(), (DBAccessAuthenticationServiceDescriptor)serviceDescriptor));
        }

    }

    public void onServiceEvent(DescriptorQuery query) {
        Class descriptorClass = query.getDescriptorClass();
        // The match is on exact class equality, so a query naming a subclass of
        // AuthenticationServiceDescriptor gets no editor here.
        if(AuthenticationServiceDescriptor.class.equals(descriptorClass)) {
            query.setEditor(new DBAccessAuthenticationServicePanel(this.context, query.getOwner()));
        }

    }
}
