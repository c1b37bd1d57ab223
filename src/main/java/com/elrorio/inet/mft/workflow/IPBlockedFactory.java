/*
 * Workflow event handler that accepts only IPBlockedEvent and, through createHandler, gives each
 * domain its own IPBlockedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.util.event.EventContext;

public class IPBlockedFactory
    extends AbstractWorkflowEventHandler {

  public IPBlockedFactory(EventContext context) {
    super(context);
  }

  @Override
  protected boolean supportsType(Class type) {
    // This is an exact class comparison, so subclasses are rejected.
    return (type == IPBlockedEvent.class);
  }

  @Override
  protected EventTriggerBase createHandler(Domain domain) {
    return new IPBlockedHandler(domain);
  }

}
