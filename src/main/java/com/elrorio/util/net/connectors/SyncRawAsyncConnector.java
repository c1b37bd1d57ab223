/*
 * Connector started with a Listener that receives each new SyncRawConnection through onConnection
 * and each ConnectorException through onError. start may itself throw ConnectorException, and the
 * connector is also Disposable.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public interface SyncRawAsyncConnector extends Disposable {

	void start(Listener listener) throws ConnectorException;

	void stop();

	public interface Listener {

		void onConnection(SyncRawAsyncConnector connector, SyncRawConnection connection);

		void onError(SyncRawAsyncConnector connector, ConnectorException exception);
	}
}
