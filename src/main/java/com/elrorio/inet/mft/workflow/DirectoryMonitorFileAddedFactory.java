/*
 * Workflow event handler that accepts only DirectoryMonitorFileAddedEvent and, through
 * createHandler, gives each domain its own DirectoryMonitorFileAddedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryMonitorFileAddedFactory
    extends AbstractWorkflowEventHandler {

  public DirectoryMonitorFileAddedFactory(EventContext context) {
    super(context);
  }

  @Override
  protected boolean supportsType(Class type) {
    // This is an exact class comparison, so subclasses of the event type are not accepted.
    return (type == DirectoryMonitorFileAddedEvent.class);
  }

  @Override
  protected EventTriggerBase createHandler(Domain domain) {
    return new DirectoryMonitorFileAddedHandler(domain);
  }

}
