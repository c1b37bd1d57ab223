/*
 * Event handler type with a single handleAction method taking a StringEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler2 extends EventHandler {
    void handleAction(StringEvent e);
}
