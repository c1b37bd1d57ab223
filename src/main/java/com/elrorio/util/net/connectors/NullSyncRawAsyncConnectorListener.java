/*
 * Connector listener whose two callbacks do nothing, so accepted connections and connector errors
 * given to it are ignored.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.ConnectorException;
import com.elrorio.util.net.SyncRawConnection;

public class NullSyncRawAsyncConnectorListener implements SyncRawAsyncConnector.Listener {

	public void onConnection(SyncRawAsyncConnector con, SyncRawConnection p) {
		}

	public void onError(SyncRawAsyncConnector con, ConnectorException error) {
		}
}
