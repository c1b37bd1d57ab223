/*
 * Supplies database authentication panels. On construction it registers itself with the event
 * context for both ServiceLookupEvent and DescriptorQuery. It answers lookups for a
 * DBAuthenticationServiceDescriptor with a panel for that named descriptor, and answers queries
 * for AuthenticationServiceDescriptor with a new panel built from the query's owner.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbAuthenticationServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public DbAuthenticationServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types leave the result unset.
        if ( descriptor instanceof DBAuthenticationServiceDescriptor) {
            event.setResult( new DBAuthenticationServicePanel(context, event.getName(), (DBAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery event) {
        Class descriptorClass = event.getDescriptorClass();
        // Uses equals, not isAssignableFrom, so only a query for exactly this class is answered.
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass)) {
            event.setEditor(new DBAuthenticationServicePanel(context, event.getOwner()));
        }
    }

}
