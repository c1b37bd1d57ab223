/*
 * Answers three kinds of events from the event context for HTTP services. A lookup gets an
 * HttpServicePanel for an HttpServiceDescriptor, and a service event gets HttpServiceEndpoints for
 * the same kind of descriptor. A descriptor query for TransportServiceDescriptor gets a panel
 * built without a descriptor. Each handler leaves the event untouched when the descriptor or class
 * does not match.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class HttpServiceBinder
    implements ServiceEventListener, WorkflowEventHandler, ServiceEventHandler {

  private final EventContext context;

  public HttpServiceBinder(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    // All three bindings are made in the constructor, so the binder answers events as soon as it
    // exists.
    this.context.bind(ServiceLookupEvent.class, this);
    this.context.bind(ServiceEvent.class, this);
    this.context.bind(DescriptorQuery.class, this);
  }

  public void handle(ServiceLookupEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof HttpServiceDescriptor) {
      event.setResult(new HttpServicePanel(context, (HttpServiceDescriptor) descriptor));
    }
  }

  public void handle(ServiceEvent event) {
    ServiceDescriptor descriptor = event.getDescriptor();
    if (descriptor instanceof HttpServiceDescriptor) {
      // The endpoints view is built from the same context and the descriptor cast to
      // HttpServiceDescriptor.
      event.setResult(new HttpServiceEndpoints(context, (HttpServiceDescriptor) descriptor));
    }
  }

  public void onServiceEvent(DescriptorQuery event) {
    final Class type = event.getDescriptorClass();
    // An exact Class match: a subclass of TransportServiceDescriptor does not receive this editor.
    if (TransportServiceDescriptor.class.equals(type)) {
      event.setEditor(new HttpServicePanel(context));
    }
  }
}
