/*
 * Callback contract for handlers that receive a ClassArrayEvent through onConfig.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassArrayEventHandler extends EventHandler {

    void onConfig(ClassArrayEvent classArrayEvent);

}
