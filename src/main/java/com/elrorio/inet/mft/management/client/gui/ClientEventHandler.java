/*
 * Receives GroupsEvent notifications as a specialized form of the general EventHandler contract.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler extends EventHandler {

    void onEvent(GroupsEvent ge);

}
