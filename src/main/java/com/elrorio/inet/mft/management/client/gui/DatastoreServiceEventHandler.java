/*
 * Supplies DBStore editing panels through the event context. The constructor binds the handler for
 * ServiceLookupEvent and DescriptorQuery; a lookup whose descriptor is a DBStoreServiceDescriptor
 * gets a DBStoreConfigPanel filled from it, and a query for the DatastoreServiceDescriptor class
 * gets an empty one. Any other descriptor or class leaves the event untouched for other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DatastoreServiceEventHandler implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public DatastoreServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent evt) {
        ServiceDescriptor descriptor = evt.getDescriptor();
        if (descriptor instanceof DBStoreServiceDescriptor) {
            DBStoreConfigPanel panel = new DBStoreConfigPanel(context, (DBStoreServiceDescriptor) descriptor);
            evt.setResult(panel);
        }
    }

    public void onServiceEvent(DescriptorQuery evt) {
        Class requestedType = evt.getDescriptorClass();
        // Uses equals, not isAssignableFrom, so a query for a subclass of
        // DatastoreServiceDescriptor gets no panel here.
        if (DatastoreServiceDescriptor.class.equals(requestedType)) {
            DBStoreConfigPanel panel = new DBStoreConfigPanel(context);
            evt.setEditor(panel);
        }
    }
}
