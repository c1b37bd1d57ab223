/*
 * Event handler contract whose implementers receive ServiceEvent instances through a single handle
 * method.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface WorkflowEventHandler extends EventHandler {

    //------------------------------------------------------------------------- public methods

    void handle(ServiceEvent serviceEvent);

}
