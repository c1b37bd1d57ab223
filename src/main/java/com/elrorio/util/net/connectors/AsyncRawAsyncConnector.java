/*
 * Declares a disposable connector that, after start, passes each new raw byte connection or each
 * connector error to its Listener until stop is called.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncRawAsyncConnector extends Disposable {

	/**
	 * Failures that happen during start are thrown as ConnectorException. Later failures go to the
	 * listener's onError.
	 */
	void start(Listener listener) throws ConnectorException;

	void stop();

	public interface Listener {

		void onConnection(AsyncRawAsyncConnector connector, AsyncRawConnection connection);

		void onError(AsyncRawAsyncConnector connector, ConnectorException exception);
	}
}
