/*
 * Event that asks bound LogEventHandler instances for an AuditRecordSource. dispatch calls
 * readEntries on each handler through accept. A handler answers with setHandler, which rejects
 * null and marks the event handled. assertHandled then fails the dispatch if no handler answered.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class LogRequestEvent extends Event
{
  private AuditRecordSource handler;

  public LogRequestEvent(EventContext context)
  {
    super(context);
  }

  public AuditRecordSource getHandler()
  {
    return this.handler;
  }

  public void setHandler(AuditRecordSource handler)
  {
    Assert.notNull(handler);
    this.handler = handler;
    setHandled();
  }

  public LogRequestEvent dispatch()
    throws HandleException
  {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler handler)
  {
    ((LogEventHandler)handler).readEntries(this);
  }
}
