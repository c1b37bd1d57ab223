/*
 * Listener type that AbstractWorkflowEventHandler binds for WorkflowEvent in its constructor.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface WorkflowEventHandler extends EventHandler {

    void onEvent(WorkflowEvent event);
}
