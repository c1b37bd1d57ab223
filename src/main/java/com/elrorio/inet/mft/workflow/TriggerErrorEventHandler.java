/*
 * Listener type whose onTriggerError receives each TriggerErrorEvent dispatched to it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

public interface TriggerErrorEventHandler extends EventHandler {

    void onTriggerError(TriggerErrorEvent event);
}
