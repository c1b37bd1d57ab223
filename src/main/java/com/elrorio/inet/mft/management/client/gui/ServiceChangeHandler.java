/*
 * Callback contract for handlers that receive a TemplateEvent from the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceChangeHandler
    extends EventHandler
{
    void handle(TemplateEvent event);
}
