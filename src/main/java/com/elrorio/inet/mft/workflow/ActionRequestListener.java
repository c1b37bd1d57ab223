/*
 * Listener type that ActionWorkflowEvent.accept calls with each action request.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface ActionRequestListener extends EventHandler {

    void onActionRequest(ActionWorkflowEvent event);
}
