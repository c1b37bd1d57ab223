package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Callback that TemplateRemovedEvent invokes on each bound handler.
 */
public interface TemplateRemovedHandler extends EventHandler {

    void handle(TemplateRemovedEvent event);
}
