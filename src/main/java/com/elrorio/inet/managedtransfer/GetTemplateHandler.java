/*
 * Callback that GetTemplateEvent invokes on each handler bound to it.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface GetTemplateHandler extends EventHandler {

    void handle(GetTemplateEvent event);
}
