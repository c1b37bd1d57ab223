/*
 * An event handler that receives an IPBlockEvent through its handleBlock method.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockHandler extends EventHandler {

    void handleBlock(IPBlockEvent event);
}
