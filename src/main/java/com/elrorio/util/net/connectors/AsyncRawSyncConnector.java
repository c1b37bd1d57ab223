/*
 * Declares a disposable connector whose connect call returns one raw connection or throws
 * ConnectorException.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncRawSyncConnector extends Disposable {

	AsyncRawConnection connect() throws ConnectorException;
	}
