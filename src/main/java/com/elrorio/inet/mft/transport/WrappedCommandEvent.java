/*
 * Adapts a VersionInfo item into an AbstractCommand bound to a session: its name is the item's
 * toString(), its parameter string is always empty, and accept ignores every handler.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.Session;
import com.elrorio.inet.VersionInfo;
import com.elrorio.inet.AbstractCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

final class WrappedCommandEvent extends AbstractCommand {

	private final VersionInfo command;

	public WrappedCommandEvent(Session session, VersionInfo command) {
		super(session);
		Assert.notNull(command);
		this.command = command;
	}

	@Override
	public String getName() {
		return this.command.toString();
	}

	@Override
	public String getParametersString() {
		return "";
	}

	@Override
	protected void accept(EventHandler eventHandler) {

	}
}
