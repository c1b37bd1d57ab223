/*
 * Message connection listener whose callbacks all ignore their arguments, so messages, errors and
 * close notices passed to it are dropped.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncMessageConnectionListener implements AsyncMessageConnection.Listener {

	public void onMessage(AsyncMessageConnection con, Object message) {
		}

	public void onError(AsyncMessageConnection con, ConnectionException error) {
		}

	public void onConnectionClosed(AsyncMessageConnection con) {
		}
}
