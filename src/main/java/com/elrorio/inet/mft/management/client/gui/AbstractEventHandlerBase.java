/*
 * Base class for handlers that need an event context: the constructor rejects a null context,
 * keeps it for subclasses, and binds the new instance for PropertyEditEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractEventHandlerBase implements PropertyEditHandler {

  protected final EventContext context;
  public static boolean enabled;
  public static boolean flowFlag;

  protected AbstractEventHandlerBase(EventContext context) {
    Assert.notNull(context);
    this.context = context;
    this.context.bind(PropertyEditEvent.class, this);
  }
}
