/*
 * Registers itself on an EventContext to answer two event types, and answers both with
 * FileLogServicePanel editors. A service lookup gets a panel that wraps the event's descriptor
 * when it is a file log descriptor. A descriptor query for LogServiceDescriptor gets a blank
 * panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FileLogServiceBinder implements ServiceEventListener, ServiceEventHandler {

    private final EventContext context;

    public FileLogServiceBinder(final EventContext context) {
        // The null check comes before any bind call, so a null context fails here rather than
        // part-way through registration.
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    public void handle(final ServiceLookupEvent event) {
        final ServiceDescriptor descriptor = event.getDescriptor();
        // Any other descriptor type leaves the event's result untouched.
        if (descriptor instanceof FileLogServiceDescriptor) {
            event.setResult(new FileLogServicePanel(this.context, (FileLogServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(final DescriptorQuery event) {
        final Class query = event.getDescriptorClass();
        // equals means only a query for exactly LogServiceDescriptor matches, not a query for one
        // of its subclasses.
        if (LogServiceDescriptor.class.equals(query)) {
            event.setEditor(new FileLogServicePanel(this.context));
        }
    }
}
