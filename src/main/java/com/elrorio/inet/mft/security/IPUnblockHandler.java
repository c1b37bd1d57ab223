/*
 * An event handler that receives a StringValueEvent through its handle method.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPUnblockHandler extends EventHandler {

    void handle(StringValueEvent event);
}
