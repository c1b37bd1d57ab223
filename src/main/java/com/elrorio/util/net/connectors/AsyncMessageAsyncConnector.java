/*
 * Declares a disposable connector that, once started with a Listener, reports each incoming
 * message connection or connector failure through callbacks. It can be stopped and can report the
 * address it is bound to.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.TransportAddress;

public interface AsyncMessageAsyncConnector extends Disposable {

	/**
	 * Failures that happen during start are thrown as ConnectorException. Later failures go to the
	 * listener's onError.
	 */
	void start(Listener listener) throws ConnectorException;
	
	void stop();

	TransportAddress getBindedAddress();

	public interface Listener {

		void onConnection(AsyncMessageAsyncConnector connector, AsyncMessageConnection connection);

		void onError(AsyncMessageAsyncConnector connector, ConnectorException exception);
	}
}
