package com.elrorio.inet.mft.management.client.gui.pgp;

/**
 * Thrown when a key of the imported user id is already in the key rings; the message is the user id.
 */
public class DuplicateKeyException extends Exception {

    public DuplicateKeyException(String userId, Throwable cause) {
        // getMessage() returns the user id, so a caller can show it directly.
        super(userId, cause);
    }
}
