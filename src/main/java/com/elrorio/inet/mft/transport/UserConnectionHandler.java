/*
 * Reports session connects and disconnects as domain events. Dispatch binds this instance for
 * SessionEventNotice and ClientDisconnectedEvent on the session. A notice fires UserConnectEvent,
 * and a client disconnect fires UserDisconnectEvent. Both events carry the server and the
 * session's connection.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientDisconnectedEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionEventNotice;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.EventHandler2;
import com.elrorio.inet.MessageHandler3;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

public class UserConnectionHandler
		implements MessageHandler3, SessionEventHandler, EventHandler2 {

	private final Domain server;

	public UserConnectionHandler(Domain server) {
		Assert.notNull(server);
		this.server = server;
	}

	@Override
	public void handle(DispatchEvent dispatchEvent) {
		Session session = dispatchEvent.getSource();
		session.bind(SessionEventNotice.class, this);
		session.bind(ClientDisconnectedEvent.class, this);
	}

	@Override
	public void handle(SessionEventNotice eventSessionEnabled) {
		Session session = eventSessionEnabled.getSession();
		// Only the connection is passed, because no account is known at connect time in this
		// handler.
		new UserConnectEvent(this.server, session.getConnection()).fire();
	}

	@Override
	public void onSessionEvent(SessionEvent event) {
		// not bound in handle(DispatchEvent): no SessionEvent reaches this handler
	}

	@Override
	public void handle(ClientDisconnectedEvent eventSessionClosing) {
		Session session = eventSessionClosing.getSession();
		// Uses the same connection object the connect event carried, taken from the closing
		// session.
		new UserDisconnectEvent(this.server, session.getConnection()).fire();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
