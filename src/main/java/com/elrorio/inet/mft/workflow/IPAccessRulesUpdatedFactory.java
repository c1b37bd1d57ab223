/*
 * Workflow event handler that accepts only IPAccessRulesUpdatedEvent and, through createHandler,
 * gives each domain its own IPAccessRulesUpdatedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.util.event.EventContext;

public class IPAccessRulesUpdatedFactory
    extends AbstractWorkflowEventHandler {

  public IPAccessRulesUpdatedFactory(EventContext context) {
    super(context);
  }

  @Override
  protected boolean supportsType(Class type) {
    // This is an exact class comparison, so subclasses of the event type are not accepted.
    return (type == IPAccessRulesUpdatedEvent.class);
  }

  @Override
  protected EventTriggerBase createHandler(Domain domain) {
    return new IPAccessRulesUpdatedHandler(domain);
  }

}
