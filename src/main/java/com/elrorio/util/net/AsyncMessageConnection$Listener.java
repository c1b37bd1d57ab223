package com.elrorio.util.net;

public interface AsyncMessageConnection.Listener {
    void onMessage(AsyncMessageConnection connection, Object message);

    void onError(AsyncMessageConnection connection, ConnectionException exception);

    void onConnectionClosed(AsyncMessageConnection connection);
}
