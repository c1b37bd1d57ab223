/*
 * Tracks the open sessions of each user name from login and logout events on the given context, so
 * that closeUserSessions can close all of a user's sessions together. All three handlers lock the
 * same map, so login, logout and closing never interleave.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of login/logout events by different services, allows
 * to disconnect sessions by specific user.
 */
class UserSessionRegistry implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

	/**
	 * Maps each user name to a List of Session; a user with no open sessions has no entry.
	 */
	private final Map sessionsByUser = new HashMap();

	public UserSessionRegistry(EventContext context) {
		context.bind(UserLoginEvent.class, this);
		context.bind(UserLogoutEvent.class, this);
	}

	public void handle(UserLoginEvent event) {
		synchronized (sessionsByUser) {
			String user = event.getUsername();
			List sessions = (List) sessionsByUser.get(user);
			if (sessions == null) {
				sessions = new ArrayList();
				sessionsByUser.put(user, sessions);
			}
			sessions.add(event.getSession());
		}
	}

	public void handle(UserLogoutEvent event) {
		synchronized (sessionsByUser) {
			String user = event.getUsername();
			List sessions = (List) sessionsByUser.get(user);
			if (sessions != null) {
				sessions.remove(event.getSession());
				// Dropping the emptied list keeps the rule that every listed user has at least one
				// session.
				if (sessions.size() == 0)
					sessionsByUser.remove(user);
			}
		}
	}

	public void closeUserSessions(String user) {
		final boolean singleMode = DomainDescriptorStore.singleMode;
		synchronized (sessionsByUser) {
			// The entry is removed before any session is closed, so later logout events for these
			// sessions find no list and are ignored.
			List sessions = (List) sessionsByUser.remove(user);
			if (sessions == null) return;

			for (int i = 0, len = sessions.size(); i < len; i++) {
				((Session) sessions.get(i)).close();
				if(singleMode) break;
			}
		}
	}
}
