/*
 * Domain event carrying one array of service descriptors, which is kept and returned by reference.
 * Delivery calls handleServiceDescriptors on each handler, so handlers must implement
 * ServiceDescriptorsHandler or the cast fails.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorsEvent
  extends AbstractDomainEvent
{
  private final ServiceDescriptor[] descriptors;
  
  public ServiceDescriptorsEvent(Domain domain, ServiceDescriptor[] descriptors)
  {
    super(domain);
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }
  
  public ServiceDescriptor[] getDescriptors()
  {
    return this.descriptors;
  }
  
  @Override
  protected void accept(EventHandler handler)
  {
    ((ServiceDescriptorsHandler)handler).handleServiceDescriptors(this);
  }
}
