/*
 * Session event carrying one non-null VersionInfo, which accept hands to a VersionInfoEventHandler
 * through an unchecked cast.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class VersionInfoEvent extends SessionEvent {
	public VersionInfoEvent(Session session, VersionInfo versioninfo) {
		super(session);
		Assert.notNull(versioninfo);
		item = versioninfo;
	}

	public VersionInfo getItem() {
		return item;
	}

	@Override
	protected void accept(EventHandler eventhandler) {
		((VersionInfoEventHandler)eventhandler).handle(this);
	}

	private final VersionInfo item;
}
