/*
 * Declares a disposable connector whose blocking connect call returns one message connection or
 * throws ConnectorException.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.Disposable;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectorException;

public interface AsyncMessageSyncConnector extends Disposable {

	AsyncMessageConnection connect() throws ConnectorException;
	}
