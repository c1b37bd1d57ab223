/*
 * Declares a handler contract that receives ClassListEvent notifications.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler
{

	public abstract void handleEvent(ClassListEvent event);

}
