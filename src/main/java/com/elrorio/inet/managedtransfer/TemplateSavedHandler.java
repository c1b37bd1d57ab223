package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

/**
 * Callback that TemplateSavedEvent invokes on each bound handler.
 */
public interface TemplateSavedHandler extends EventHandler {

    void handle(TemplateSavedEvent event);
}
