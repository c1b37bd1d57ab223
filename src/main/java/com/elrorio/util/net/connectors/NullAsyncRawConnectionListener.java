/*
 * Raw connection listener whose callbacks all ignore their arguments, so received bytes, errors
 * and close notices passed to it are dropped.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncRawConnectionListener implements AsyncRawConnection.Listener {

	public void onData(AsyncRawConnection con, byte[] bytes, int offset, int count) {
		}

	public void onError(AsyncRawConnection con, ConnectionException error) {
		}

	public void onConnectionClosed(AsyncRawConnection con) {
		}
}
