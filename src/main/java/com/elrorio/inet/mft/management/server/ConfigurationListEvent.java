/*
 * Collects Configuration objects for one Domain from the event's handlers. fire() runs the
 * handlers, each reached through onEvent, and they contribute entries with addConfiguration; the
 * caller then reads what was gathered with getConfigurations. Because fire() returns this, firing
 * and reading can share one expression.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationListEvent extends Event {

  private final Domain domain;
  private final List configurations;

  public ConfigurationListEvent(EventContext context, Domain domain) {
    super(context);
    Assert.notNull(domain);
    this.domain = domain;
    configurations = new ArrayList();
  }

  public Domain getDomain() {
    return domain;
  }

  public Configuration[] getConfigurations() {
    // Returns a fresh array in insertion order; if no handler added anything the result is an
    // empty array, not null.
    return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
  }

  public void addConfiguration(Configuration configuration) {
    Assert.notNull(configuration);
    configurations.add(configuration);
  }

  public ConfigurationListEvent fire() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((ConfigurationListEventHandler) eventHandler).onEvent(this);
  }
}
