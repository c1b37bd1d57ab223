/*
 * Domain event that carries service descriptors together with configurations. Both arrays are
 * checked with Assert.notNull at construction and are returned as given, not copied. accept hands
 * the event to handlers through ServiceStopHandler.onEvent, so every handler it reaches must
 * implement that interface or the cast fails.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceConfigurationEvent
  extends AbstractDomainEvent
{
  private final ServiceDescriptor[] descriptors;
  private final Configuration[] configurations;
  
  public ServiceConfigurationEvent(Domain domain, ServiceDescriptor[] descriptors, Configuration[] configurations)
  {
    super(domain);
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
    Assert.notNull(configurations);
    this.configurations = configurations;
  }
  
  public ServiceDescriptor[] getDescriptors()
  {
    return this.descriptors;
  }
  
  public Configuration[] getConfigurations()
  {
    return this.configurations;
  }
  
  @Override
  protected void accept(EventHandler handler)
  {
    ((ServiceStopHandler)handler).onEvent(this);
  }
}
