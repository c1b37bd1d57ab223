/*
 * An event handler that receives an AccessRulesEvent through its handle method.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccessRulesHandler extends EventHandler {

    void handle(AccessRulesEvent event);
}
