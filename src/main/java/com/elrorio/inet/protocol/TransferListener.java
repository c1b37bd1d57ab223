package com.elrorio.inet.protocol;

/**
 * Listener of a {@link Transfer}.
 */
public interface TransferListener
{
    /**
     * Tells that data was moved.
     *
     * @param transfer transfer
     * @param delta    bytes moved since the last call
     * @param total    bytes moved in all
     */
    void dataTransferred(Transfer transfer, long delta, long total);

    /**
     * Tells that the transfer ended.
     *
     * @param transfer transfer
     * @param total    bytes moved in all
     * @param error    the error that stopped it, or null
     */
    void transferCompleted(Transfer transfer, long total, Throwable error);
}
