/*
 * Binds itself to an event context for service lookups and descriptor queries, and answers both
 * with a DBLogServicePanel. A lookup gets a panel bound to its descriptor only when that
 * descriptor is a DBLogServiceDescriptor. A query for the LogServiceDescriptor class gets a panel
 * built without a descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DbLogServiceBinder implements ServiceEventListener, ServiceEventHandler {

  private final EventContext context;

  public DbLogServiceBinder(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // Binding happens in the constructor, so the binder answers events from the moment it is
    // built.
    this.context.bind(ServiceLookupEvent.class, this);
    this.context.bind(DescriptorQuery.class, this);
  }

  public void handle(ServiceLookupEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof DBLogServiceDescriptor) {
      event.setResult(new DBLogServicePanel(context, (DBLogServiceDescriptor) descriptor));
    }
  }

  public void onServiceEvent(DescriptorQuery event) {
    final Class type = event.getDescriptorClass();
    // The comparison is an exact Class match, so a query for a subclass of LogServiceDescriptor
    // gets no editor here.
    if (LogServiceDescriptor.class.equals(type)) {
      event.setEditor(new DBLogServicePanel(context));
    }
  }
}
