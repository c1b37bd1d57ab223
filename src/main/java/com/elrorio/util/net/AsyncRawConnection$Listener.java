package com.elrorio.util.net;

public interface AsyncRawConnection.Listener {
    void onData(AsyncRawConnection connection, byte[] data, int offset, int length);

    void onError(AsyncRawConnection connection, ConnectionException exception);

    void onConnectionClosed(AsyncRawConnection connection);
}
