/*
 * Event context tied to one Connection. If the constructor flag is true, it binds itself in the
 * enclosing context to ConnectionEvent and ApplicationDisposer. A ConnectionEvent makes it
 * register itself with that event, and disposal closes it. close runs once: it closes the
 * connection, fires notify and disconnect events, unbinds itself, and clears options and handlers.
 * Reads and writes of the connection and the closed flag are synchronized on the instance.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

public class ConnectionContext extends CommonEventContext implements Session, ConnectionEventHandler, ApplicationDisposerHandler {
	public ConnectionContext(EventContext eventcontext, Connection connection1, boolean flag) {
		super(eventcontext);
		// The connection is set before the handlers are bound, so no event can reach this context
		// while it has no connection.
		setConnection(connection1);
		if (flag)
			registerHandlers();
	}

	public synchronized Connection getConnection() {
		return connection;
	}

	/**
	 * Null is rejected, so getConnection never returns null after construction.
	 */
	public synchronized void setConnection(Connection connection1) {
		Assert.notNull(connection1);
		connection = connection1;
	}

	public void handle(ConnectionEvent connectionevent) {
		connectionevent.register(this);
	}

	public void handle(ApplicationDisposer applicationdisposer) {
		close();
	}

	public synchronized void close() {
		// Because the method is synchronized and checks this flag, any call after the first
		// returns at once without closing again or firing the events again.
		if (closed)
			return;
		closed = true;
		connection.close();
		(new NotifyEvent(this)).fire();
		(new ClientDisconnectedEvent(this)).fire();
		unregisterHandlers();
		options.clear();
		handlers.clear();
		System.gc();
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	protected void registerHandlers() {
		// Without an enclosing context there is nothing to bind to, so the call does nothing.
		if (enclosedContext == null)
			return;
		else {
			enclosedContext.bind(ConnectionEvent.class, this);
			enclosedContext.bind(ApplicationDisposer.class, this);
			return;
		}
	}

	/**
	 * Mirrors registerHandlers: it unbinds the same two event types, and does nothing when there
	 * is no enclosing context.
	 */
	protected void unregisterHandlers() {
		if (enclosedContext == null)
			return;
		else {
			enclosedContext.unbind(ConnectionEvent.class, this);
			enclosedContext.unbind(ApplicationDisposer.class, this);
			return;
		}
	}

	protected Connection connection;
	protected boolean closed;
}
