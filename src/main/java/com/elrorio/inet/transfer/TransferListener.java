package com.elrorio.inet.transfer;

/**
 * Follows a {@link Transfer}.
 */
public interface TransferListener {

    /**
     * @param bytes the bytes moved by the last step
     * @param totalBytes the bytes moved so far
     */
    void dataTransferred(Transfer source, long bytes, long totalBytes);

    /**
     * @param error what ended the transfer early, or null when it is complete
     */
    void transferCompleted(Transfer source, long totalBytes, Throwable error);
}
