/*
 * Collects the Startable components that handlers contribute during dispatch, and lets the caller
 * look them up by exact class afterwards.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ServiceSetEvent extends Event {

  /**
   * The HashSet drops a component equal to one already added, and its iteration order is not
   * defined.
   */
  private final Set components = new HashSet();

  public ServiceSetEvent(Domain context) {
    super(context);
  }

  public void addComponent(Startable component) {
    Assert.notNull(component);
    components.add(component);
  }

  public Startable[] getComponents() {
    return (Startable[]) components.toArray(new Startable[components.size()]);
  }

  /**
   * Matches the exact runtime class only, so subclasses are not found. If several components share
   * that class, whichever the set yields first is returned, and null is returned when none match.
   */
  public Startable findComponent(Class clazz) {
    Startable component;
    for (Iterator iterator = components.iterator(); iterator.hasNext(); ) {
      component = (Startable) iterator.next();
      if (component.getClass().equals(clazz))
        return component;
    }
    return null;
  }

  /**
   * Uses the same exact-class rule for each component. For classes {A, B}, the result holds every
   * collected A and B instance in set order, or an empty array if there are none.
   */
  public Startable[] findComponents(Class clazz[]) {
    List clazzList = Arrays.asList(clazz);
    List componentList = new ArrayList();
    Startable component;
    for (Iterator iterator = components.iterator(); iterator.hasNext(); ) {
      component = (Startable) iterator.next();
      if (clazzList.contains(component.getClass()))
        componentList.add(component);
    }
    return (Startable[]) componentList.toArray(new Startable[componentList.size()]);
  }

  public ServiceSetEvent dispatch() {
    iterateHandlers();
    return this;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((ServiceSetEventHandler) eventHandler).onServiceSetEvent(this);
  }

}
