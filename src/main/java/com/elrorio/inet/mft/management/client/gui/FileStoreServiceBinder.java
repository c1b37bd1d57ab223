package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Gives the file store's editor to the client: for a domain's file store service and for a new
 * data store; the counterpart of {@link DatastoreServiceEventHandler} (the database store).
 */
public class FileStoreServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public FileStoreServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The constructor registers the binder for both events, so creating it is enough to make
        // it answer lookups and queries.
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Any other descriptor leaves the event untouched for the other binders bound to the same
        // context.
        if (descriptor instanceof FileStoreServiceDescriptor) {
            event.setResult(new FileStorePanel(context, (FileStoreServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        // Only a query for exactly DatastoreServiceDescriptor matches, because Class.equals
        // ignores subclasses. The editor starts empty.
        if (DatastoreServiceDescriptor.class.equals(query.getDescriptorClass())) {
            query.setEditor(new FileStorePanel(context));
        }
    }
}
