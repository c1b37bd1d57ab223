/*
 * Declares a handler that carries out work for a given workflow result event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface ActionHandler extends EventHandler {

    public void execute(WorkflowResultEvent e);
}
