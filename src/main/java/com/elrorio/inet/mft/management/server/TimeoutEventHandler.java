package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/** Handles {@link TimeoutEvent} */
public interface TimeoutEventHandler extends EventHandler {

	/**
	 * Handle timeout event.
	 *
	 * @param event Timeout event
	 */
	void handleEvent(TimeoutEvent event);
}
