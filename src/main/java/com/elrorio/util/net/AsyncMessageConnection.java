package com.elrorio.util.net;

/**
 * Asynchronous connection whose incoming messages are handed to a listener.
 */
public interface AsyncMessageConnection extends Connection {

    /**
     * Receives each incoming message, each error and the closing of the connection.
     */
    public interface Listener {
        void onMessage(AsyncMessageConnection connection, Object message);

        void onError(AsyncMessageConnection connection, ConnectionException exception);

        void onConnectionClosed(AsyncMessageConnection connection);
    }
}
