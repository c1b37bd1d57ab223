package com.elrorio.util.net;

/**
 * Asynchronous connection whose incoming bytes are handed to a listener.
 */
public interface AsyncRawConnection extends Connection {

    public interface Listener {
        /**
         * The received bytes are data[offset] up to data[offset + length - 1].
         */
        void onData(AsyncRawConnection connection, byte[] data, int offset, int length);

        void onError(AsyncRawConnection connection, ConnectionException exception);

        void onConnectionClosed(AsyncRawConnection connection);
    }
}
