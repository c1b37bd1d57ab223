/*
 * Collects classes from handlers. dispatch runs every bound handler through
 * addTransportServiceClass, each handler may call addClass, and the caller then reads the result
 * with getClasses.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class TransportServiceClassesEvent
  extends Event
{
  private final List classes = new ArrayList();
  
  public TransportServiceClassesEvent(EventContext context)
  {
    super(context);
  }
  
  public Class[] getClasses()
  {
    // Returns a new array in insertion order; duplicates added by several handlers are kept.
    return (Class[])this.classes.toArray(new Class[this.classes.size()]);
  }
  
  public void addClass(Class clazz)
  {
    Assert.notNull(clazz);
    this.classes.add(clazz);
  }
  
  public TransportServiceClassesEvent dispatch()
  {
    iterateHandlers();
    return this;
  }
  
  @Override
  protected void accept(EventHandler handler)
  {
    ((TransportServiceClassesHandler)handler).addTransportServiceClass(this);
  }
}
