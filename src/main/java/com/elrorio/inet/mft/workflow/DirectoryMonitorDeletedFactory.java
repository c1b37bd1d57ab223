/*
 * Workflow event handler that accepts only DirectoryMonitorDeletedEvent and, through
 * createHandler, gives each domain its own DirectoryMonitorDeletedHandler.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.util.event.EventContext;

public class DirectoryMonitorDeletedFactory
    extends AbstractWorkflowEventHandler {

  public DirectoryMonitorDeletedFactory(EventContext context) {
    super(context);
  }

  @Override
  protected boolean supportsType(Class type) {
    // This is an exact class comparison, so subclasses of the event type are not accepted.
    return (type == DirectoryMonitorDeletedEvent.class);
  }

  @Override
  protected EventTriggerBase createHandler(Domain domain) {
    return new DirectoryMonitorDeletedHandler(domain);
  }

}
